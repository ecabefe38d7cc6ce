package fr.quanenix.agriculture.orion.view.faces.standard.component.action;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import javax.faces.component.FacesComponent;
import javax.faces.component.UICommand;
import javax.faces.component.html.HtmlCommandButton;

import org.apache.commons.lang3.StringUtils;

/**
 * Composant pour afficher un bouton.
 * 
 */
@FacesComponent(value = "orion.component.Button")
public class ButtonComponent extends AbstractLabelActionComponent {

    /**
     * Liste des propriétés du composant.
     */
    public static enum PropertyKeys {
        /**
         * Indique si le formulaire ne doit pas être validé.
         */
        formnovalidate,
        /**
         * Indique la taille du bouton.
         */
        size;
    }

    /** {@inheritDoc} */
    @Override
    protected void applyAttributesToCommandAndAction(final Action action) {
        // The formnovalidate flag and the size class are applied after the attributes set by the
        // parent class.
        super.applyAttributesToCommandAndAction(action);
        applyNoFormValidateToCommandComponent();
        applyStyleToCommandComponent();
    }

    /** {@inheritDoc} */
    @Override
    protected UICommand createCommandComponent() {
        final UICommand command = new HtmlCommandButton();
        command.setId(this.generateIdForCommand());
        // The command is kept as a facet under its own id, so it stays in this component's tree
        // between requests.
        this.getFacets().put(command.getId(), command);
        return command;
    }

    /**
     * Applique l'attribut formnovalidate au composant de la commande lorsqu'il est activé.
     */
    protected void applyNoFormValidateToCommandComponent() {
        final UICommand command = this.secureGetCommandComponent();
        final Boolean formnovalidate = getFormnovalidate();
        // A null or false value adds nothing. When true, the attribute value repeats its own name,
        // as HTML boolean attributes do.
        if (Boolean.TRUE.equals(formnovalidate)) {
            command.getAttributes().put(PropertyKeys.formnovalidate.toString(), "formnovalidate");
        }
    }

    public Boolean getFormnovalidate() {
        return (Boolean) this.getStateHelper().eval(PropertyKeys.formnovalidate);

    }

    public void setFormnovalidate(final Boolean formnovalidate) {
        this.getStateHelper().put(PropertyKeys.formnovalidate, formnovalidate);
    }

    /**
     * Applique le style spécifique selon la taille du bouton.
     */
    protected void applyStyleToCommandComponent() {
        final Integer btnSize = getSize();
        String styleClass = getStyleClass();
        // This applies only to a positive size. The contains check stops the size class from being
        // appended again on repeated calls. Example: size 3 and style "btn" give "btn span3".
        if (btnSize != null && btnSize.intValue() > 0 && !styleClass.contains(getButtonSize())) {
            styleClass = new StringBuilder(styleClass).append(" ").append(getButtonSize())
                    .toString();
            final UICommand command = this.secureGetCommandComponent();
            if (StringUtils.isNotBlank(styleClass)) {
                command.getAttributes().put(Tags.Attributes.STYLE_CLASS.toString(), styleClass);
            }
        }
    }

    /**
     * Récupère la taille propre au bouton.
     * @return la classe de taille appliqué au bouton
     */
    protected String getButtonSize() {
        // Callers check first that the size is positive, so the result is never "spannull".
        // Example: size 4 gives "span4".
        return new StringBuilder("span").append(getSize()).toString();
    }

    /**
     * Récupère la taille du bouton.
     * @return taille du bouton
     */
    public Integer getSize() {
        // This is null when the size is not set.
        return (Integer) this.getStateHelper().eval(PropertyKeys.size);
    }

    /**
     * Définit la taille du bouton.
     * @param size taille du bouton
     */
    public void setSize(final Integer size) {
        this.getStateHelper().put(PropertyKeys.size, size);
    }

}
