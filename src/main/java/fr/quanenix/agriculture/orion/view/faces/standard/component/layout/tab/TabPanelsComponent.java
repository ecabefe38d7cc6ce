package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.tab.TabPanelsController;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.TabPanelsView;
import fr.quanenix.agriculture.orion.view.faces.core.TransparentContainerComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Système d'onglets dont les éléments sont définis par:
 * 
 * - Un tabsComponent englobant un ou plusieurs tabComponent
 * - Un tabComponent correspond à l'onglet et encapsule un tabControl qui est le composant d'action cliquable
 * et d'un tabPanel qui représente le panneau associé à un tabControl.
 * 
 * Un tabComponent peut-être constitué selon la séquence suivante:
 * 
 * <tab>
 * 	<tabControlComponent target="panelId-01">
 * 		nom à afficher
 * 	</tabControlComponent>
 * 	<tabPanelComponent id="panelId-01">
 * 		contenu du panneau
 * 	</tabPanelComponent>
 * </tab>
 * 
 */
@FacesComponent("orion.component.TabPanels")
public class TabPanelsComponent extends LayoutComponent implements TransparentContainerComponent {

	private static final Logger LOGGER = LoggerFactory.getLogger(TabPanelsComponent.class);

	/**
	 * Nom de la propriété de la view du contrôleur à laquelle le composant est lié.
	 * 
	 */
	protected static final String TAB_PANELS_COMPONENT_REF_IN_VIEW = "tabPanelsComponent";

	/**
	 * Suffixe de la clef du contrôleur de panneaux.
	 * 
	 */
	protected static final String TAB_PANELS_CONTROLLER_REF_SUFFIX = "TabPanelsCtrl";

	/**
	 * Fully qualified classname du contrôleur par défaut.
	 * 
	 */
	protected static final String DEFAULT_CONTROLLER_CLASSNAME = "fr.quanenix.agriculture.orion.controller.tab.TabPanelsController";

	/**
	 * Implémentation des différentes propriétés possibles sur le composant.
	 * 
	 */
	public enum PropertyKeys {

		/**
		 * Id du panneau à ouvrir.
		 * 
		 * La valeur à renseigner peut être un id statique du type 'panelId-01'.
		 */
		selected,

		/**
		 * Active la persistence du dernier panneau affiché.
		 * 
		 * Par défaut, la valeur est à 'false'
		 */
		rememberLastSelected;
	}

	public String getSelected() {
		return (String) getStateHelper().eval(PropertyKeys.selected);
	}

	public void setSelected(String selected) {
		getStateHelper().put(PropertyKeys.selected, selected);
	}

	public Boolean getRememberLastSelected() {
		// An unset value yields FALSE, so rememberTabIfNecessary can unbox it.
		return (Boolean) getStateHelper().eval(PropertyKeys.rememberLastSelected, Boolean.FALSE);
	}

	public void setRememberLastSelected(Boolean rememberLastSelected) {
		getStateHelper().put(PropertyKeys.rememberLastSelected, rememberLastSelected);
	}

	/**
	 * Instance du kernel Orion.
	 * Injectée en autowiring standard.
	 * 
	 */
	@Inject
	protected Kernel kernel;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void injectController() {
		// Sans controllerRef, un contrôleur nommé d'après le conteneur suivi de "TabPanelsCtrl"
		// est utilisé. Celui-ci est créé s'il n'existe pas dans le kernel puis le support de l'injection
		// est géré par le controllerRef.
		if (getControllerRef() == null) {
			// This runs before super.injectController() so the controllerRef set here is already
			// in place.
			registerDynamicTabPanelsController();
		}
		super.injectController();
	}

	/**
	 * Méthode d'enregistrement d'un contrôleur de panneaux.
	 * Le contrôleur possède le nom composé de la macro en cours et de l'extension "TabPanelsCtrl".
	 * 
	 * Par macro, il faut comprendre le template en cours.
	 * 
	 */
	protected final void registerDynamicTabPanelsController() throws IllegalStateException {
		// The container ref is stored before the container controller is fetched.
		String containerRef = getInjectControllerStrategy().resolveContainerRef(getFacesContext(), this);
		setContainerRef(containerRef);

		Controller containerController = getContainerControllerInstance();
		String containerName = containerController.getName();
		// Example: a container controller named "orders" gives "ordersTabPanelsCtrl".
		String tabPanelsControllerRefName = buildTabPanelsControllerRefFromContainer(containerName);
		
		// The bean is registered only once per name. Every TabPanels in the same container without
		// a controllerRef resolves to this same name.
		if (kernel.containsBean(tabPanelsControllerRefName)) {
			LOGGER.trace(String.format("Kernel already contains TabPanelsController %s", tabPanelsControllerRefName));
		} else {
			createKernelBeanDefinitionForDynamicTabPanelsController(tabPanelsControllerRefName);
		}
		
		setControllerRef(tabPanelsControllerRefName);
	}

	/**
	 * Création de la BeanDefinition utilisée par le kernel pour la création du bean associé au
	 * dynamicTabPanelsController.
	 * 
	 */
	protected void createKernelBeanDefinitionForDynamicTabPanelsController(String tabPanelsControllerRefName) {
		// The default controller class is passed as both class arguments, with scope "session".
		BeanDefinition tabPanelsControllerBeanDef = this.kernel.createBeanDefinition(DEFAULT_CONTROLLER_CLASSNAME, DEFAULT_CONTROLLER_CLASSNAME, "session");
		this.kernel.registerBean(tabPanelsControllerRefName, tabPanelsControllerBeanDef);
	}

	protected final String buildTabPanelsControllerRefFromContainer(String containerName) {
		return String.format("%s%s", containerName, TAB_PANELS_CONTROLLER_REF_SUFFIX);
	}

	/**
	 * The component is bound to the controller view first. Panel visibility is set last, after the
	 * parent preparation.
	 */
	@Override
	public void prepareEncode(FacesContext facesContext) {
		bindComponentToControllerView();
		super.prepareEncode(facesContext);
		prepareTabsForEncode(this);
	}

	@Override
	protected void terminateControllerInitialization() {
		// This only replaces the selection when rememberLastSelected is true and the view holds a
		// last panel id. Otherwise the selected attribute is kept.
		rememberTabIfNecessary();
	}

	protected final void rememberTabIfNecessary() {
		if (getRememberLastSelected()) {
			// When rememberLastSelected is true, a controllerRef pointing to a controller that is
			// not a TabPanelsController fails here with ClassCastException.
			TabPanelsController tabsController = (TabPanelsController) getControllerInstance();
			TabPanelsView tabPanelsView = tabsController.getTabPanelsView();
			String lastSelectPanelId = tabPanelsView.getLastSelectedPanelId();
			if (lastSelectPanelId != null) {
				setSelected(lastSelectPanelId);
			}
		}
	}

	/**
	 * Préparation des composants à l'affichage.
	 * 
	 * Seul le panneau sélectionné est rendu visible, les autres panneaux sont masqués.
	 * 
	 * @param current composant dont les enfants sont parcourus récursivement
	 */
	protected void prepareTabsForEncode(UIComponent current) {
		// The selection is read again at each recursion level.
		String selected = getSelected();

		Iterator<UIComponent> childrenIterator = current.getFacetsAndChildren();
		while (childrenIterator.hasNext()) {
			UIComponent child = childrenIterator.next();
			// Recursion only enters LayoutComponent children that are not panels. Panels inside
			// another panel or inside non-layout components are not reached.
			if (LayoutComponent.class.isAssignableFrom(child.getClass()) && !TabPanelComponent.class.isAssignableFrom(child.getClass())) {
				prepareTabsForEncode(child);
			}
			if (TabPanelComponent.class.isAssignableFrom(child.getClass())) {
				if (selected != null) {
					String childId = child.getId();
					// Every panel reached gets its rendered flag recomputed on each encode. Only
					// the panel whose id equals the selection exactly is shown.
					child.setRendered(childId.equals(selected));
				} else {
					// With no selection, every panel reached is hidden.
					child.setRendered(false);
				}
			}
		}
	}

	/**
	 * Retourne les enfants de type tabComponent du composant. 
	 * 
	 * @return la liste des composants tabComponent
	 */
	protected List<TabComponent> getTabComponentChildren() {
		// Only direct TabsComponent children and their direct TabComponent children are collected.
		// Deeper nesting is ignored.
		List<TabComponent> tabComponentChildren = new ArrayList<>();
		for (UIComponent child : getChildren()) {
			if (TabsComponent.class.isAssignableFrom(child.getClass())) {
				TabsComponent tabsComponent = (TabsComponent) child;
				for (UIComponent tabsComponentChild : tabsComponent.getChildren()) {
					if (TabComponent.class.isAssignableFrom(tabsComponentChild.getClass())) {
						tabComponentChildren.add((TabComponent) tabsComponentChild);
					}
				}
			}
		}
		return tabComponentChildren;
	}

	/**
	 * Retourne le(s) TabPanelComponent du composant Onglets.
	 * 
	 * La recherche est récursive, ainsi l'ensemble de l'arbre des composants est exploré.
	 * 
	 * @return la liste des composants TabPanelComponent correspondants.
	 */
	public List<TabPanelComponent> getTabPanelComponentChildren() {
		return findTabPanelRecursively(this);
	}

	/**
	 * Each branch stops at the first TabPanelComponent found, so panels nested in a panel are not
	 * listed. A null component yields an empty list.
	 */
	protected final List<TabPanelComponent> findTabPanelRecursively(UIComponent currentComponent) {
		List<TabPanelComponent> tabPanelComponents = new ArrayList<>();
		if (currentComponent == null) {
			return tabPanelComponents;
		}
		if (TabPanelComponent.class.isAssignableFrom(currentComponent.getClass())) {
			TabPanelComponent result = (TabPanelComponent) currentComponent;
			tabPanelComponents.add(result);
			return tabPanelComponents;
		}
		Iterator<UIComponent> facetsAndChildren = currentComponent.getFacetsAndChildren();
		while (facetsAndChildren.hasNext()) {
			UIComponent facetOrChild = facetsAndChildren.next();
			List<TabPanelComponent> result = findTabPanelRecursively(facetOrChild);
			tabPanelComponents.addAll(result);
		}
		return tabPanelComponents;
	}

	/**
	 * Retourne l'onglet cliquable correspondant à la valeur passée en paramètre.
	 * 
	 * Le paramètre est l'ID du TabPanelComponent lié au composant TabsComponent et correspond à la propriété "target"
	 * à renseigner sur le composant FACES <orion:clickableTab>.
	 * 
	 * L'exception IllegalArgumentException est renvoyée si l'ID passé en paramètre n'est pas lié au composant en cours.
	 * 
	 * Se référer à la documentation du composant TabComponent pour plus de détails sur la construction d'onglets
	 * dynamiques.
	 * 
	 * @param panelId l'ID du panneau à renvoyer
	 * 
	 * @return l'onglet relié au panneau
	 * @throws IllegalArgumentException si l'ID du panneau n'est pas référencé
	 */
	protected ClickableTabComponent getClickableTabComponent(String panelId) throws IllegalStateException {

		// Fait une jointure entre le tabComponent et le clickableTabComponent pour
		// trouver le clickableTabComponent lié au panelId passé en paramètre
		List<TabComponent> tabComponentChildren = getTabComponentChildren();
		// Tabs are scanned in child order. If two clickable tabs share a target, the first one is
		// returned.
		for (TabComponent tabComponent : tabComponentChildren) {
			ClickableTabComponent clickableTabComponent = tabComponent.findClickableTabControl(tabComponent);
			if (clickableTabComponent.getTarget().equals(panelId)) {
				return clickableTabComponent;
			}
		}

		// Le clickableTabComponent lié au panelId passé en paramètre n'existe pas
		String message = String.format("The panelId %s is not referenced as a children of the tabPanelsComponent %s", panelId, getId());
		throw new IllegalArgumentException(message);
	}

	/**
	 * Retourne le panneau correspondant à la valeur passée en paramètre.
	 * 
	 * Le paramètre est l'ID du TabPanelComponent et correspond à la propriété "target"
	 * à renseigner sur le composant FACES <orion:clickableTab>.
	 * 
	 * L'exception IllegalArgumentException est renvoyée si l'ID passé en paramètre n'est pas lié au composant en cours.
	 *  
	 * Se référer à la documentation du composant TabComponent pour plus de détails sur la construction d'onglets
	 * dynamiques.
	 * 
	 * @param panelId l'ID du panneau à renvoyer
	 * 
	 * @return le panneau correspondant
	 * @throws IllegalArgumentException si l'ID du panneau n'est pas référencé
	 */
	protected TabPanelComponent getTabPanelComponent(String panelId) throws IllegalStateException {
		List<TabPanelComponent> tabPanelComponentChildren = getTabPanelComponentChildren();
		for (TabPanelComponent tabPanelComponent : tabPanelComponentChildren) {
			// Matching is on the component id. The first panel with that id wins.
			if (tabPanelComponent.getId().equals(panelId)) {
				return tabPanelComponent;
			}
		}

		// The panel id passed in argument is not associated to the current composant
		String message = String.format("The panelId %s is not referenced as a children of the tabPanelsComponent %s", panelId, getId());
		throw new IllegalArgumentException(message);
	}

	/**
	 * Positionne la désactivation de l'onglet et du panneau d'ID panelId.
	 * 
	 * Permet de basculer complètement l'onglet et le TabPanelComponent dont l'ID correspond à la propriété target
	 * du composant clickableTab.
	 * 
	 * @param panelId ID du panel à modifier
	 * @param disabled true pour désactiver complètement l'onglet, false pour activer
	 * 
	 * @throws IllegalArgumentException si l'ID du panel n'existe pas
	 */
	public void disableTabbedPanel(String panelId, boolean disabled) {
		// The tab is looked up first, so an unknown target throws before anything changes. If the
		// tab exists but no panel has that id, the tab is already changed when the exception is
		// thrown.
		getClickableTabComponent(panelId).setDisabled(disabled);
		getTabPanelComponent(panelId).setDisabled(disabled);
	}

	/**
	 * Retourne l'état courant de désactivation d'un onglet et de son panneau.
	 * 
	 * @param panelId ID du panel à modifier
	 * 
	 * @return l'état courant, vrai si l'onglet ou son panneau est désactivé, sinon false
	 * 
	 * @throws IllegalArgumentException si l'ID du panel n'existe pas
	 */
	public boolean isTabbedPanelDisabled(String panelId) {
		// When the tab is already disabled, the panel is not looked up at all.
		if (getClickableTabComponent(panelId).isDisabled() || getTabPanelComponent(panelId).isDisabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Positionne le rendu de l'onglet et du panneau d'ID panelId.
	 * 
	 * Si rendered vaut false, les deux composants clickableTab et tabPanel référencés par le panelId sont masqués
	 * au client.
	 * 
	 * @param panelId ID du panel à modifier
	 * @param rendered true pour afficher l'onglet et son panneau, false pour les masquer
	 * 
	 * @throws IllegalArgumentException si l'ID du panel n'existe pas
	 */
	public void renderTabbedPanel(String panelId, boolean rendered) {
		// Same order as disableTabbedPanel: the tab is changed before the panel is looked up.
		getClickableTabComponent(panelId).setRendered(rendered);
		getTabPanelComponent(panelId).setRendered(rendered);
	}

	
	/**
	 * Retourne l'état courant d'affichage du composant lié au panelId.
	 * 
	 * @param panelId ID du panel à modifier
	 * 
	 * @return l'état courant d'affichage, vrai si l'onglet est affiché, sinon false
	 */
	public boolean isTabbedPanelRendered(String panelId) {
		// Both the tab and the panel must be rendered for this to return true.
		if (getClickableTabComponent(panelId).isRendered() && getTabPanelComponent(panelId).isRendered()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Binding du composant en cours dans la view du contrôleur s'il est disponible.
	 *
	 */
	protected void bindComponentToControllerView() {
		// Binding du composant dans la view du contrôleur
		if (getControllerInstance() instanceof TabPanelsController) {
			// This only runs for a TabPanelsController. The expression is built from the
			// controllerRef, then "view", then "tabPanelsComponent".
			BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
			bindingExpressionBuffer.addElement(getControllerRef());
			bindingExpressionBuffer.addElement("view");
			bindingExpressionBuffer.addElement(TAB_PANELS_COMPONENT_REF_IN_VIEW);

			FacesContext facesContext = getFacesContext();
			ELContext elContext = facesContext.getELContext();
			ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
			ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, bindingExpressionBuffer.getExpression(), UIComponent.class);
			// The component is pushed into the view immediately. Keeping the expression as
			// "binding" lets JSF set the same property when it builds the view again.
			valueExpression.setValue(elContext, this);
			setValueExpression("binding", valueExpression);
		}
	}
}
