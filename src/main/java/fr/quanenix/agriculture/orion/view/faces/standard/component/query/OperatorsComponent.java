package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.view.faces.core.FamilyConfigurator;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;
import java.util.List;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelectOneMenu on Operators.
 * 
 * <p>
 * This component holds a list of OperatorComponent.
 * <p>
 * Operators components contain Kernel bean id.
 */
@FacesComponent("orion.component.Operators")
public class OperatorsComponent extends HtmlSelectOneMenu {

    /** Class logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(OperatorsComponent.class);

    /**
     * Defaults are applied before view attributes are set, so tag attributes win.
     */
    public OperatorsComponent() {
        super();
        // Defaults attribute values from configuration
        applyDefaultAttributesValues();
    }

    /**
     * @return the Operator matching the value, or the default Operator if no value is set, null
     *         otherwise.
     */
    public Operator getSelectedOperator() {
        Object operatorKey = getValue();
        if (operatorKey != null) {
            // The value must be the decimal text of an int, as written by the select methods: a
            // hash code of 42 is stored as "42"; any other text throws NumberFormatException.
            int haschode = Integer.parseInt((String) operatorKey);
            for (UIComponent child : getChildren()) {
                if (child instanceof OperatorComponent) {
                    OperatorComponent operatorComponent = (OperatorComponent) child;
                    // Every OperatorComponent child must resolve to an operator; its hash code is
                    // taken without a null check.
                    Operator currentOperator = operatorComponent.getOperator();
                    int currentHashCode = currentOperator.hashCode();
                    if (haschode == currentHashCode) {
                        // Ok, we got our operator
                        return currentOperator;
                    }
                }
            }
        } else {
            // With no value set, the child flagged selected is returned, or null when none is
            // flagged.
            Operator defaultOperator = getDefaultOperator();
            return defaultOperator;
        }
        // A value that matches no child's hash code yields null.
        return null;
    }

    /**
     * Select the given operator.
     */
    protected final void selectOperator(Operator operator) {
        for (UIComponent child : getChildren()) {
            if (child instanceof OperatorComponent) {
                OperatorComponent operatorComponent = (OperatorComponent) child;
                Operator currentOperator = operatorComponent.getOperator();

                // The operator must not be null. Every matching child sets the value, so the last
                // match wins.
                if (operator.equals(currentOperator)) {
                    // Mark as selected, the JSF way...
                    String operatorHashcode = "" + currentOperator.hashCode();
                    setValue(operatorHashcode);
                    // The submitted value is set too, because the renderer shows a submitted value
                    // in preference to the model value.
                    setSubmittedValue(operatorHashcode);
                }
            }
        }
    }

    /**
     * Select the default operator. If none is configured as default, choose the first operator.
     */
    protected final void selectDefaultOperator() {
        boolean hasSelectDefaultOperator = false;
        final List<UIComponent> children = getChildren();
        for (final UIComponent child : children) {
            if (child instanceof OperatorComponent) {
                OperatorComponent operatorComponent = (OperatorComponent) child;
                Boolean selected = operatorComponent.getSelected();
                // The first child flagged selected wins; later flagged children are ignored.
                if (selected != null && selected) {
                    final Operator currentOperator = operatorComponent.secureGetOperator();

                    // Mark as selected, the JSF way...
                    String operatorHashcode = "" + currentOperator.hashCode();
                    setValue(operatorHashcode);
                    setSubmittedValue(operatorHashcode);
                    hasSelectDefaultOperator = true;
                    break;
                }
            }
        }
        if (!hasSelectDefaultOperator && children.size() > 0) {
            // Select the first operator in the list.
            final OperatorComponent operatorComponent = (OperatorComponent) children.get(0);
            final Operator firstOperator = operatorComponent.getOperator();

            // When the first operator cannot be resolved nothing is selected.
            if (firstOperator != null) {
                // Mark as selected, the JSF way...
                final String operatorHashcode = "" + firstOperator.hashCode();
                setValue(operatorHashcode);
                setSubmittedValue(operatorHashcode);
            }
        }
    }

    /**
     * Search default selected operator.
     * 
     * @return the default operator, null if none.
     */
    protected final Operator getDefaultOperator() {
        for (UIComponent child : getChildren()) {
            if (child instanceof OperatorComponent) {
                OperatorComponent operatorComponent = (OperatorComponent) child;
                Boolean selected = operatorComponent.getSelected();
                if (selected != null && selected) {
                    final Operator currentOperator = operatorComponent.secureGetOperator();
                    return currentOperator;
                }
            }
        }
        return null;
    }

    /** Bootstrap style class Width. */
    public static final String WIDTH_STYLE_CLASS = "span3";

    @Override
    public void encodeBegin(FacesContext context) throws IOException {

        prepareStyleAttribute();

        ResponseWriter writer = context.getResponseWriter();
        // Render start of drop down div
        writer.startElement(Tags.Xhtml.DIV.toString(), this);
        // The wrapper class comes from size: size 3 gives "span3", and an unset size gives
        // "spannull".
        writer.writeAttribute(Tags.Attributes.CLASS.toString(), getSizeStyle(), null);

        // Check if there is a selected operator.
        Operator currentOperator = getSelectedOperator();
        // A default is chosen only when the current value resolves to no operator, so a user's
        // selection is kept across renders.
        if (currentOperator == null) {
            selectDefaultOperator();
        }

        // And delegate to super
        super.encodeBegin(context);
    }

    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        // And delegate to super
        super.encodeEnd(context);
        ResponseWriter writer = context.getResponseWriter();
        // Close dropdown div
        writer.endElement(Tags.Xhtml.DIV.toString());
    }

    public Integer getSize() {
        return (Integer) getStateHelper().eval(PropertyKeys.size);
    }

    public void setSize(Integer size) {
        getStateHelper().put(PropertyKeys.size, size);
    }

    @Override
    public String getStyleClass() {
        // The style class is stored under this component's own key, not the parent's property.
        return (String) getStateHelper().eval(PropertyKeys.styleClass);
    }

    @Override
    public void setStyleClass(String styleClass) {
        getStateHelper().put(PropertyKeys.styleClass, styleClass);
    }

    public String getSizeStyle() {
        return new StringBuilder("span").append(getSize()).toString();
    }

    protected void prepareStyleAttribute() {
        String styleClass = getStyleClass();
        if (styleClass != null && !styleClass.isEmpty()) {
            setStyleClass(styleClass);
        }
    }

    /**
     * Applies default configured values to component attributes.
     */
    private void applyDefaultAttributesValues() {
        LOGGER.debug("Apply default attributes for component {}", getId());
        FamilyConfigurator configurator = this.familyConfigurator;

        if (configurator == null) {
            LOGGER.error("FamilyConfigurator not injected for this component : {}", getId());
        } else {
            // Apply defaults
            configurator.applyDefaults(getFacesContext(), this);
        }
    }

    @Inject
    private FamilyConfigurator familyConfigurator;

    protected enum PropertyKeys {
        /** @see #getStyleClass() */
        styleClass,
        /** @see #getSize() */
        size
    }
}
