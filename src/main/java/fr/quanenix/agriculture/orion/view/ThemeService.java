package fr.quanenix.agriculture.orion.view;

/**
 * Le theme des ressources web : le bean du noyau "themeService" que les noms des
 * {@code @ResourceDependency} lisent en EL ({@code #{themeService.name}}, {@code stylesheetType},
 * {@code stylesheetExt}, {@code scriptExt}).
 * <p>
 * Avec les valeurs par defaut, une feuille {@code #{themeService.stylesheetType}/orion-box.#{themeService.stylesheetExt}}
 * de la bibliotheque {@code #{themeService.name}} est {@code META-INF/resources/orion/css/orion-box.css}, un script
 * {@code orion-form.#{themeService.scriptExt}} de la bibliotheque "js" est {@code META-INF/resources/js/orion-form.js}.
 * Une application change de theme en redefinissant le bean "themeService" dans sa configuration du noyau.
 */
public class ThemeService {

	/** Nom du theme : la bibliotheque JSF des feuilles de style. */
	private String name = "orion";

	/** Dossier des feuilles de style dans la bibliotheque du theme. */
	private String stylesheetType = "css";

	/** Extension des feuilles de style. */
	private String stylesheetExt = "css";

	/** Extension des scripts. */
	private String scriptExt = "js";

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getStylesheetType() {
		return stylesheetType;
	}

	/**
	 * The folder and the extension are separate values that both default to "css". Changing one
	 * leaves the other as it is.
	 */
	public void setStylesheetType(final String stylesheetType) {
		this.stylesheetType = stylesheetType;
	}

	public String getStylesheetExt() {
		return stylesheetExt;
	}

	public void setStylesheetExt(final String stylesheetExt) {
		this.stylesheetExt = stylesheetExt;
	}

	public String getScriptExt() {
		return scriptExt;
	}

	/**
	 * Applies to every script resource name that reads scriptExt, whatever its library.
	 */
	public void setScriptExt(final String scriptExt) {
		this.scriptExt = scriptExt;
	}
}
