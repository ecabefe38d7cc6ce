package fr.quanenix.agriculture.orion.view.faces.standard.component.query.junction;

import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;

/**
 *
 * This component displays the list of available Junction in a selection menu.
 *
 */
@FacesComponent("orion.component.UserJunctions")
public class UserJunctionsComponent extends AbstractPropertyComponent {

    public static final String WIDTH_STYLE_CLASS = "span3";

    public UserJunctionsComponent() {
        super();
    }

    /**
     * Create single select component.
     *
     * @return the component the value is rendered in.
     */
    @Override
    protected UIOutput createWrappedValueComponent() {
        HtmlSelectOneMenu selectOneMenu = new HtmlSelectOneMenu();

        return selectOneMenu;
    }

    public Junction getSelectedJunction() {

        Object value = getValue();
        if (value != null) {
            int haschode = Integer.valueOf(value.toString());
            for (UIComponent child : getChildren()) {
                if (child instanceof UserJunctionComponent) {
                    final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                    final Junction currentJunction = junctionComponent.getJunction();
                    final int currentHashCode = currentJunction.hashCode();
                    if (haschode == currentHashCode) {
                        return currentJunction;
                    }
                }
            }
        }
        Junction defaultJunction = getDefaultJunction();
        return defaultJunction;

    }

    /**
     * Get the junction tagged selected
     *
     * @return the Junction
     */
    protected final Junction getDefaultJunction() {
        for (UIComponent child : getChildren()) {
            if (child instanceof UserJunctionComponent) {
                final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                final Boolean selected = junctionComponent.getSelected();
                if (selected != null && selected) {
                    final Junction currentJunction = junctionComponent.secureGetJunction();
                    return currentJunction;
                }
            }
        }
        return null;
    }

    /**
     * Select the junction.
     *
     * @param junction the junction to be selected
     */
    protected final void selectJunction(Junction junction) {
        List<UIComponent> children = getChildren();
        for (UIComponent child : children) {
            if (child instanceof UserJunctionComponent) {
                final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                final Junction currentJunction = junctionComponent.getJunction();
                if (junction.equals(currentJunction)) {
                    final String currentHashCode = String.valueOf(currentJunction.hashCode());
                    setValue(currentHashCode);
                }
            }
        }
    }

    /**
     * Select the default junction.
     *
     */
    protected final void selectDefaultJunction() {
        List<UIComponent> children = getChildren();
        boolean hasSelectDefaultJunction = false;
        for (UIComponent child : children) {
            if (child instanceof UserJunctionComponent) {
                final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                final Boolean selected = junctionComponent.getSelected();
                if (selected != null && selected) {
                    final Junction currentJunction = junctionComponent.secureGetJunction();
                    final String currentHashCode = String.valueOf(currentJunction.hashCode());
                    setValue(currentHashCode);
                    hasSelectDefaultJunction = true;
                    break;
                }
            }
        }
        if (!hasSelectDefaultJunction && children.size() > 0) {
            UserJunctionComponent junctionComponent = (UserJunctionComponent) children.get(0);
            String operatorHashcode = String.valueOf(junctionComponent.secureGetJunction().hashCode());
            setValue(operatorHashcode);
        }
    }

    /**
     * Prepare the select items, then process the validators.
     *
     * @param context
     */
    @Override
    public void processValidators(FacesContext context) {
        prepareEncodeSelectItems(context);
        super.processValidators(context);
    }

    @Override
    public void prepareEncode(FacesContext facesContext) {
        super.prepareEncode(facesContext);
        prepareEncodeSelectItems(facesContext);
    }

    @Override
    protected void applyToComponent() {
        super.applyToComponent();
        applyDefaultJunction();
    }

    protected void applyDefaultJunction() {
        Junction currentJunction = getSelectedJunction();
        if (currentJunction == null) {
            selectDefaultJunction();
        }
    }

    public void prepareEncodeSelectItems(FacesContext facesContext) {
        checkForWrappedOutputValueComponent();

        final UIOutput wrappedComponent = secureGetOutputComponent();
        if (wrappedComponent.getChildren().isEmpty()) {
            Iterator<UIComponent> kidsIterator = getFacetsAndChildren();
            while (kidsIterator.hasNext()) {
                UIComponent component = kidsIterator.next();
                if (component instanceof UserJunctionComponent) {
                    wrappedComponent.getChildren().add(((UserJunctionComponent) component).createOutputComponent());
                }
            }
        }
    }

}
