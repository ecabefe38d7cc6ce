/*
 * Base class for JSF components that hold one value and hand its display to wrapped facets: a
 * UIOutput for the value, a UIMessage for validation messages and an IconComponent for error
 * hints. Each facet is stored under this component's id plus a fixed suffix, and every lookup
 * rebuilds that key, so initialization creates any missing facet and later getters find it. Before
 * encoding, the size becomes a style class, and the disabled state, the value or its binding, the
 * converter and the icon attributes are pushed onto the facets. The property name comes from the
 * value expression, resolved by an enclosing ModelComponent when one exists, and the root object
 * is the controller's first selected item.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.AssignableProperty;
import fr.quanenix.agriculture.orion.view.PropertyView;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;

import java.util.Collection;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessage;
import javax.faces.component.UIOutput;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Abstract class for components supporting one property (with value) and an alias.
 * 
 * @attribute alias A custom label for the component
 * @attribute value The component's value
 */
public abstract class AbstractPropertyComponent extends AbstractBaseComponent implements ValueHolder,
        AssignableProperty, PropertyView {
    /**
     * Components suffix for auto-generated icon, constructed from identifier + this suffix
     */
    public static final String OUTPUT_ICON_ID_SUFFIX = "-icon";
    /**
     * Components suffix for auto-generated output, constructed from identifier + this suffix
     */
    public static final String OUTPUT_COMPONENT_ID_SUFFIX = "-out";
    /**
     * Components suffix for auto-generated message, constructed from identifier + this suffix
     */
    public static final String MSG_COMPONENT_ID_SUFFIX = "-msg";
    /**
     * Components suffix for auto-generated anchor
     */
    public static final String ANCHOR_COMPONENT_ID_SUFFIX = "-a";

    /**
     * Keys for StateHelper storage; getValueExpression(PropertyKeys.value.toString()) looks up the
     * binding named "value", the same name ValueHolder uses.
     */
    protected enum PropertyKeys {
        /**
         * Same naming as {@link ValueHolder}
         */
        converter, value, alias, iconErrorClass, iconWrapperClass, size;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Creating the wrapped facets here lets the secureGet calls made later during encoding
        // find them instead of throwing.
        checkForWrappedComponents();
    }

    @Override
    public void processUpdates(FacesContext context) {
        // On ne doit vérifier que l'état de désactivation car sinon les valeurs sont perdues
        if (isDisabled()) {
            // Returning here also skips the update phase for facets and children, because
            // super.processUpdates is what descends into them.
            return;
        }
        super.processUpdates(context);
    }

    public Integer getSize() {
        return (Integer) getStateHelper().eval(PropertyKeys.size);
    }

    public void setSize(Integer size) {
        getStateHelper().put(PropertyKeys.size, size);
    }

    public String getInputSize() {
        // Size 4 gives "span4"; a null size would give "spannull", so applyToComponent checks the
        // size before calling this.
        return new StringBuilder("span").append(getSize()).toString();
    }

    /**
     * Method to override to help developer to create it's own {@link UIOutput} instance. This method should not auto-add
     * this instance to the component's facet. Developer must instanciate, and eventually, apply attribute not
     * previously managed by the framework (like styles). It MUST not generate any id attribute or set result in
     * component's facet.
     */
    protected abstract UIOutput createWrappedValueComponent();

    /**
     * The message points at the wrapped output's id, so it shows messages queued for the output,
     * not for this component.
     */
    protected final UIMessage createWrappedMessageComponent() {
        UIMessage wrapped = new UIMessage();
        wrapped.setId(generateIdForWrappedMessage());
        wrapped.setFor(generateIdForWrappedOutput());
        getFacets().put(wrapped.getId(), wrapped);
        return wrapped;
    }

    /**
     * The id must be set before storing, because the facet key is that id and getOutputComponent
     * looks the output up under the same key.
     */
    protected final void addWrappedValueComponent(final UIOutput wrapped) {
        wrapped.setId(generateIdForWrappedOutput());
        getFacets().put(wrapped.getId(), wrapped);
    }

    protected final String generateIdForWrappedOutput() {
        // With id "qty" this yields "qty-out"; the message and icon keys follow the same pattern
        // ("qty-msg", "qty-icon"), so changing the id after the facets are created makes later
        // lookups miss them.
        return new StringBuilder().append(getId()).append(AbstractPropertyComponent.OUTPUT_COMPONENT_ID_SUFFIX).toString();
    }

    protected final String generateClientIdForWrappedOutput() {
        // Appends the suffix to this component's client id, which includes naming container
        // prefixes, rather than to its plain id.
        return new StringBuilder().append(getClientId()).append(AbstractPropertyComponent.OUTPUT_COMPONENT_ID_SUFFIX).toString();
    }

    protected final String generateIdForWrappedMessage() {
        return new StringBuilder().append(getId()).append(AbstractPropertyComponent.MSG_COMPONENT_ID_SUFFIX).toString();
    }

    /**
     * ICON relative methods
     */

    public String getIconErrorClass() {
        return (String) getStateHelper().eval(PropertyKeys.iconErrorClass);
    }

    public void setIconErrorClass(String errorIconClass) {
        getStateHelper().put(PropertyKeys.iconErrorClass, errorIconClass);
    }

    public String getIconWrapperClass() {
        return (String) getStateHelper().eval(PropertyKeys.iconWrapperClass);
    }

    public void setIconWrapperClass(String iconWrapperClass) {
        getStateHelper().put(PropertyKeys.iconWrapperClass, iconWrapperClass);
    }

    public IconComponent secureGetIconForMessagesComponent() {
        IconComponent iconComponent = getIconForMessagesComponent();
        if (iconComponent == null) {
            // Reached when the icon facet was never created, for example if
            // checkForWrappedComponents did not run.
            throw new IllegalStateException("IconForMessages component is null and should not");
        }
        return iconComponent;
    }

    public final IconComponent getIconForMessagesComponent() {
        return (IconComponent) getFacets().get(generateIdForIconForMessages());
    }

    protected final String generateIdForIconForMessages() {
        return new StringBuilder().append(getId()).append(AbstractPropertyComponent.OUTPUT_ICON_ID_SUFFIX).toString();
    }

    protected final IconComponent createIconForMessagesComponent() {
        // Built through createComponent with the icon renderer type, then keyed by the derived
        // icon id.
        IconComponent iconComponent = (IconComponent) createComponent(IconComponent.class, "orion.renderer.xhtml.Icon");
        iconComponent.setId(generateIdForIconForMessages());
        getFacets().put(iconComponent.getId(), iconComponent);
        return iconComponent;
    }

    /**
     * Creates the icon on the first call and returns the stored facet on later calls.
     */
    protected IconComponent checkIconForMessagesComponent() {
        if (getIconForMessagesComponent() == null) {
            return createIconForMessagesComponent();
        } else {
            return getIconForMessagesComponent();
        }
    }

    /**
     * When the error class is missing from the icon, it replaces the icon's whole style class
     * instead of being appended: "icon-warn" with error class "icon-error" becomes "icon-error".
     * The contains check is a substring test.
     */
    protected void applyAttributesToIconForMessages(final IconComponent iconComponent) {
        final String iconErrorClass = getIconErrorClass();
        if (iconErrorClass != null) {
            final String currentIconStyleClass = iconComponent.getStyleClass();
            if (currentIconStyleClass == null) {
                iconComponent.setStyleClass(iconErrorClass);
            } else if (!currentIconStyleClass.contains(iconErrorClass)) {
                iconComponent.setStyleClass(iconErrorClass);
            }
        }
        // TODO voir comment faire pour les messages multiples (plusieurs validateurs ?)
        String title = Messages.getMessage("view.faces.standard.input.errorMessage");
        // The title is set only when the bundle message is non-blank, so a blank entry leaves any
        // existing title as it was.
        if (title != null && !title.trim().equals("")) {
            iconComponent.setTitle(title);
        }
    }

    /**
     * Strips "#{" and every "}" and returns the text after the first dot: "#{ctrl.item.name}"
     * gives "item.name", while "#{name}" has no dot and gives null.
     */
    private String resolveProperty(ValueExpression valueExpression) {
        String expressionString = valueExpression.getExpressionString();
        expressionString = expressionString.replace("#{", "").replace("}", "");
        final int indexOfDot = expressionString.indexOf(".");
        if (indexOfDot != -1) {
            return expressionString.substring(indexOfDot + 1);
        }
        return null;
    }

    /**
     * VALUE relative methods
     */

    @Override
    public String getName() {
        // The name is null whenever no value binding exists, even if a literal value was set.
        final ValueExpression valueExpression = getValueExpression(PropertyKeys.value.toString());
        if (valueExpression == null) {
            return null;
        }
        ModelComponent modelComponent = findModelComponent(this);
        if (modelComponent == null) {
            // cas d'un controller statique
            return resolveProperty(valueExpression);
        } else {
            String property = modelComponent.resolveProperty(valueExpression);
            return property;
        }

    }

    /**
     * Starts with the given component itself, then walks up through parents; returns null at the
     * tree root.
     */
    protected final ModelComponent findModelComponent(final UIComponent currentComponent) {
        if (currentComponent == null) {
            return null;
        }
        if (currentComponent instanceof ModelComponent) {
            return (ModelComponent) currentComponent;
        }
        return findModelComponent(currentComponent.getParent());
    }

    public String getOpenerController() {
        return getControllerRef();
    }

    public Object getRootObject() {
        final Controller controller = getControllerInstance();
        if (controller == null) {
            throw new IllegalStateException("Controller is null, can not get root object");
        }
        // Throws when there is no controller or the selection is null or empty; otherwise returns
        // the first element in the collection's iteration order.
        final Collection selection = controller.getSelection();
        if (selection == null || selection.isEmpty()) {
            throw new IllegalStateException("Selection is null or empty, can not get root object");
        }
        return selection.iterator().next();
    }

    @Override
    public String getAlias() {
        return (String) getStateHelper().eval(PropertyKeys.alias);
    }

    public void setAlias(final String alias) {
        getStateHelper().put(PropertyKeys.alias, alias);
    }

    /**
     * Subclasses only construct the output; this method assigns its id and registers it, once.
     */
    protected final UIOutput checkForWrappedOutputValueComponent() {
        UIOutput uiOutput = getOutputComponent();
        if (uiOutput == null) {
            uiOutput = createWrappedValueComponent();
            addWrappedValueComponent(uiOutput);
        }
        return uiOutput;
    }

    protected final UIMessage checkForWrappedMessageComponent() {
        UIMessage uiMessage = getMessageComponent();
        if (uiMessage == null) {
            // createWrappedMessageComponent already registers the new facet, so nothing else is
            // added here.
            uiMessage = createWrappedMessageComponent();
        }
        return uiMessage;
    }

    protected void checkForWrappedComponents() {
        checkForWrappedOutputValueComponent();
        checkForWrappedMessageComponent();
        checkIconForMessagesComponent();
    }

    public UIOutput secureGetOutputComponent() {
        final UIOutput uiOutput = getOutputComponent();
        if (uiOutput == null) {
            throw new IllegalStateException("Output component is null and should not");
        }
        return uiOutput;
    }

    public UIMessage secureGetMessageComponent() {
        final UIMessage uiMessage = getMessageComponent();
        if (uiMessage == null) {
            throw new IllegalStateException("Message component is null and should not");
        }
        return uiMessage;
    }

    public UIOutput getOutputComponent() {
        return (UIOutput) getFacets().get(generateIdForWrappedOutput());
    }

    public final UIMessage getMessageComponent() {
        return (UIMessage) getFacets().get(generateIdForWrappedMessage());
    }

    @Override
    public Object getLocalValue() {
        // Ensures the output exists so the secure getter does not throw; the local value returned
        // is the output's, not this component's.
        checkForWrappedOutputValueComponent();
        return secureGetOutputComponent().getLocalValue();
    }

    @Override
    public Object getValue() {
        // A bound expression takes precedence over any literal stored in state.
        final ValueExpression valueValueExpression = getValueExpression(PropertyKeys.value.toString());
        if (valueValueExpression == null) {
            return getStateHelper().eval(PropertyKeys.value);
        } else {
            return valueValueExpression.getValue(getFacesContext().getELContext());
        }
    }

    @Override
    public void setValue(final Object value) {
        final ValueExpression valueValueExpression = getValueExpression(PropertyKeys.value.toString());
        if (valueValueExpression == null) {
            getStateHelper().put(PropertyKeys.value, value);
        } else {
            // With a binding, the value goes to the output facet's local value instead of being
            // written through the expression; the output facet must already exist.
            getOutputComponent().setValue(value);
        }
    }

    public Converter getConverter() {
        return (Converter) getStateHelper().eval(PropertyKeys.converter);
    }

    @Override
    public void setConverter(final Converter converter) {
        getStateHelper().put(PropertyKeys.converter, converter);
    }

    @Override
    public void prepareEncode(final FacesContext facesContext) {
        // The base preparation runs first, then the size style class, then the values pushed onto
        // the facets.
        super.prepareEncode(facesContext);
        applyToComponent();
        applyToOutputComponent();
    }

    protected void applyToComponent() {
        final Integer size = getSize();
        // With style "form-control" and size 3 the result is "form-control span3"; a null style
        // gives "span3"; the contains check stops "span3" being appended again on a later encode.
        if (size != null && size > 0) {
            String styleClass = getStyleClass();
            if (styleClass == null) {
                styleClass = "";
            } else {
                styleClass += " ";
            }
            if (!styleClass.contains(getInputSize())) {
                setStyleClass(styleClass + getInputSize());
            }
        }
    }

    /**
     * Propagate option to wrapped {@link UIOutput} component.
     */
    protected void applyToOutputComponent() {
        // Throws IllegalStateException if the output or icon facet is missing.
        final UIOutput uiOutput = secureGetOutputComponent();
        applyDisabledToOutputComponent(uiOutput);
        applyValueToOutputComponent(uiOutput);
        applyConverterToOutputComponent(uiOutput);
        applyAttributesToIconForMessages(secureGetIconForMessagesComponent());
    }

    protected void applyDisabledToOutputComponent(final UIOutput uiOutput) {
        final Map<String, Object> attributes = uiOutput.getAttributes();
        final boolean disabled = isDisabled();
        // Stored as an attribute under the base class's disabled key, so the output sees this
        // component's current disabled state.
        attributes.put(AbstractBaseComponent.PropertyKeys.disabled.toString(), disabled);
    }

    protected void applyValueToOutputComponent(final UIOutput uiOutput) {
        final ValueExpression valueValueExpression = getValueExpression(PropertyKeys.value.toString());
        // A literal value is copied; a binding is shared, so the output evaluates and updates the
        // expression itself.
        if (valueValueExpression == null) {
            uiOutput.setValue(getValue());
        } else {
            uiOutput.setValueExpression(PropertyKeys.value.toString(), valueValueExpression);
        }
    }

    protected final void applyConverterToOutputComponent(final UIOutput uiOutput) {
        final ValueExpression converterExpression = getValueExpression(PropertyKeys.converter.toString());
        // A converter bound by expression is passed on as the "converter" binding; otherwise the
        // stored converter instance, possibly null, is set directly.
        if (converterExpression == null) {
            uiOutput.setConverter(getConverter());
        } else {
            uiOutput.setValueExpression("converter", converterExpression);
        }
    }

    protected void restoreDisabledStateForChildren() {
        // Pushes the current disabled state onto the output again.
        applyDisabledToOutputComponent(secureGetOutputComponent());
    }
}
