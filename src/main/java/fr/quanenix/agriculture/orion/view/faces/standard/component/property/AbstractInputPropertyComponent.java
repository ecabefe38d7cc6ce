package fr.quanenix.agriculture.orion.view.faces.standard.component.property;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.faces.converter.EmptyStringIsNullConverter;
import fr.quanenix.agriculture.orion.view.faces.core.ClientEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.event.ValueChangeListener;
import javax.faces.validator.Validator;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic class for all property editing component.
 * Ces composants contiennent un outputComponent du type sp√©cifique.
 * @see AbstractPropertyComponent
 */
public abstract class AbstractInputPropertyComponent extends AbstractPropertyComponent implements EditableValueHolder,
        ForProvider, ClientBehaviorHolder, DefaultValueHolder {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractInputPropertyComponent.class);
    /**
     * Contains the script to submit the form.
     */
    protected static final String SUBMITTED_SCRIPT_FUNCTION_NAME = "orion.form.submitParentForm('%s');";
    /**
     * The usual received modification notification.
     */
    private Boolean modified = Boolean.FALSE;

    /**
     * Default value change listener, injected and added to the wrapped component.
     */
    @Inject(value = "fr.quanenix.agriculture.orion.view.faces.standard.component.property.event.PropertyChangeListener")
    private ValueChangeListener defaultChangeListener;

    /**
     * Client behavior event names supported by the component.
     */
    private static final Collection<String> EVENT_NAMES;

    static {

        // Only these events accept client behaviors. The collection is unmodifiable, and "change"
        // is the default event.
        EVENT_NAMES = Collections.unmodifiableCollection(Arrays
                .asList("blur", "change", "valueChange", "click", "dblclick", "focus", "keydown", "keypress", "keyup",
                        "mousedown", "mousemove", "mouseout", "mouseover", "mouseup", "select"));
    }

	@Override
	public Map<String, List<ClientBehavior>> getClientBehaviors() {
		return super.getClientBehaviors();
	}    
    
    @Override
    public Collection<String> getEventNames() {
        return EVENT_NAMES;
    }

    @Override
    public String getDefaultEventName() {
        return ClientEvent.change.toString();
    }

    /**
     * Accrochement d'un ClientBehavior sur un Ev√®nement.
     */
    @Override
    public void addClientBehavior(String eventName, ClientBehavior behavior) {
        super.addClientBehavior(eventName, behavior);
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    public void resetDefaultValue() {
        throw new UnsupportedOperationException("Pas encore implementée");
    }

    /**
     * Outputs that cannot hold client behaviors get none. For each supported event, behaviors are
     * copied when the output has none for it. Otherwise only the execute and render of
     * AjaxBehaviors are copied onto the output's first existing behavior. That existing behavior
     * must itself be an AjaxBehavior for the cast to succeed.
     */
    protected void applyBehaviorsToOutputComponent(UIOutput uiOutput) {
        if (!ClientBehaviorHolder.class.isAssignableFrom(uiOutput.getClass())) {
            return;
        }
        Map<String, List<ClientBehavior>> currentsBehaviorList = ((ClientBehaviorHolder) uiOutput).getClientBehaviors();
        for (String event : getEventNames()) {
            List<ClientBehavior> currentEventBehaviors = currentsBehaviorList.get(event);
            List<ClientBehavior> behaviors = getClientBehaviors().get(event);
            if (behaviors != null && !behaviors.isEmpty()) {
                for (ClientBehavior behavior : behaviors) {
                    if (currentEventBehaviors == null || currentEventBehaviors.isEmpty()) {
                        ((ClientBehaviorHolder) uiOutput).addClientBehavior(event, behavior);
                    } else {
                        if (AjaxBehavior.class.isAssignableFrom(behavior.getClass())) {
                            AjaxBehavior currentEventBehavior = (AjaxBehavior) currentEventBehaviors.get(0);
                            // With several AjaxBehaviors on one event, each overwrites the same
                            // first behavior, so the last one's execute and render are kept.
                            currentEventBehavior.setExecute(((AjaxBehavior) behavior).getExecute());
                            currentEventBehavior.setRender(((AjaxBehavior) behavior).getRender());
                        } else {
                            LOGGER.trace(String.format("ClientBehavior %s for event %s is not an AjaxBehavior : the behavior already defined on outputComponent is not updated",
                                    behavior, event));
                        }
                    }
                }
            }

        }
    }

    /**
     * Accessesseur de modified.
     * @return the modified
     */
    public Boolean getModified() {
        return modified;
    }

    // CHECKSTYLE:OFF

    /**
     * Positionner du marqueur de modification.
     * @param modified modified
     */
    public void setModified(Boolean modified) {
        this.modified = modified;
    }

    /**
     * Readonly accessor.
     */
    public Boolean getReadonly() {
        return (Boolean) getStateHelper().eval(PropertyKeys.readonly);
    }

    /**
     * Readonly setter.
     */
    public void setReadonly(Boolean readonly) {
        getStateHelper().put(PropertyKeys.readonly, readonly);
    }

    /**
     * Javascript onchange event handler.
     */
    public String getOnchange() {
        return (String) getStateHelper().eval(PropertyKeys.onchange);
    }

    /**
     * Javascript onchange event setter.
     */
    public void setOnchange(String onchange) {
        getStateHelper().put(PropertyKeys.onchange, onchange);
    }

    /**
     * Javascript onblur event handler.
     */
    public String getOnblur() {
        return (String) getStateHelper().eval(PropertyKeys.onblur);
    }

    /**
     * Javascript onblur event setter.
     */
    public void setOnblur(String onblur) {
        getStateHelper().put(PropertyKeys.onblur, onblur);
    }

    /**
     * Javascript onclick event handler.
     */
    public String getOnclick() {
        return (String) getStateHelper().eval(PropertyKeys.onclick);
    }

    /**
     * Javascript onclick event setter.
     */
    public void setOnclick(String onclick) {
        getStateHelper().put(PropertyKeys.onclick, onclick);
    }

    /**
     * Javascript ondblclick event handler.
     */
    public String getOndblclick() {
        return (String) getStateHelper().eval(PropertyKeys.ondblclick);
    }

    /**
     * Javascript ondlbclick event setter.
     */
    public void setOndblclick(String ondblclick) {
        getStateHelper().put(PropertyKeys.ondblclick, ondblclick);
    }

    /**
     * Javascript onfocus event handler.
     */
    public String getOnfocus() {
        return (String) getStateHelper().eval(PropertyKeys.onfocus);
    }

    /**
     * Javascript onfocus event setter.
     */
    public void setOnfocus(String onfocus) {
        getStateHelper().put(PropertyKeys.onfocus, onfocus);
    }

    /**
     * Javascript onmousedown event handler.
     */
    public String getOnmousedown() {
        return (String) getStateHelper().eval(PropertyKeys.onmousedown);
    }

    /**
     * Javascript onmousedown event setter.
     */
    public void setOnmousedown(String onmousedown) {
        getStateHelper().put(PropertyKeys.onmousedown, onmousedown);
    }

    /**
     * Javascript onmouseup event handler.
     */
    public String getOnmouseup() {
        return (String) getStateHelper().eval(PropertyKeys.onmouseup);
    }

    /**
     * Javascript onmouseup event setter.
     */
    public void setOnmouseup(String onMouseUp) {
        getStateHelper().put(PropertyKeys.onmouseup, onMouseUp);
    }

    /**
     * Javascript onmouseover event handler.
     */
    public String getOnmouseover() {
        return (String) getStateHelper().eval(PropertyKeys.onmouseover);
    }

    /**
     * Javascript onmouseover event setter.
     */
    public void setOnmouseover(String onMouseOver) {
        getStateHelper().put(PropertyKeys.onmouseover, onMouseOver);
    }

    /**
     * Javascript onmouseout event handler.
     */
    public String getOnmouseout() {
        return (String) getStateHelper().eval(PropertyKeys.onmouseout);
    }

    /**
     * Javascript onmouseout event setter.
     */
    public void setOnmouseout(String onMouseOut) {
        getStateHelper().put(PropertyKeys.onmouseout, onMouseOut);
    }

    /**
     * Javascript onmousemove event handler.
     */
    public String getOnmousemove() {
        return (String) getStateHelper().eval(PropertyKeys.onmousemove);
    }

    /**
     * Javascript onmousemove event setter.
     */
    public void setOnmousemove(String onMouseMove) {
        getStateHelper().put(PropertyKeys.onmousemove, onMouseMove);
    }

    /**
     * Javascript onkeypress event handler.
     */
    public String getOnkeypress() {
        return (String) getStateHelper().eval(PropertyKeys.onkeypress);
    }

    /**
     * Javascript onkeypress event setter.
     */
    public void setOnkeypress(String onKeyPress) {
        getStateHelper().put(PropertyKeys.onkeypress, onKeyPress);
    }

    /**
     * Javascript onkeyup event handler.
     */
    public String getOnkeyup() {
        return (String) getStateHelper().eval(PropertyKeys.onkeyup);
    }

    /**
     * Javascript onkeyup event setter.
     */
    public void setOnkeyup(String onKeyUp) {
        getStateHelper().put(PropertyKeys.onkeyup, onKeyUp);
    }

    /**
     * Javascript onkeydown event handler.
     */
    public String getOnkeydown() {
        return (String) getStateHelper().eval(PropertyKeys.onkeydown);
    }

    /**
     * Javascript onkeydown event setter.
     */
    public void setOnkeydown(String onKeyDown) {
        getStateHelper().put(PropertyKeys.onkeydown, onKeyDown);
    }

    /**
     * Javascript onselect event handler.
     */
    public String getOnselect() {
        return (String) getStateHelper().eval(PropertyKeys.onselect);
    }

    /**
     * Javascript onselect event setter.
     */
    public void setOnselect(String onselect) {
        getStateHelper().put(PropertyKeys.onselect, onselect);
    }

    /**
     * Gets the regular expression that validates input.
     * @return the regular expression that validates input
     */
    public String getPattern() {
        return (String) getStateHelper().eval(PropertyKeys.pattern);
    }

    /**
     * Sets the regular expression that validates input.
     * @param pattern the regular expression that validates input
     */
    public void setPattern(String pattern) {
        getStateHelper().put(PropertyKeys.pattern, pattern);
    }

    /**
     * Gets the tab order of the element.
     * @return the tab order of the element
     */
    public Integer getTabindex() {
        return (Integer) getStateHelper().eval(PropertyKeys.tabindex);
    }

    /**
     * Sets the tab order of the element.
     * @param tabindex the tab order of the element
     */
    public void setTabindex(Integer tabindex) {
        getStateHelper().put(PropertyKeys.tabindex, tabindex);
    }

    // CHECKSTYLE:ON

    /**
     * Gets whether the element should receive input focus when the page is
     * loaded. Only one element can have input focus when the page is loaded.
     * @return true if the element should get focus when the page is loaded
     */
    public Boolean getAutofocus() {
        return (Boolean) getStateHelper().eval(PropertyKeys.autofocus);
    }

    /**
     * Sets the flag indicating whether the element should get focus when the
     * page is loaded. Only one element can have focus when the page is loaded.
     * @param focused true if the element should get focus when the page is
     *            loaded
     */
    public void setAutofocus(Boolean focused) {
        getStateHelper().put(PropertyKeys.autofocus, focused);
    }

    // CHECKSTYLE:OFF
    @Override
    public Object getDefaultValue() {
        return getStateHelper().eval(PropertyKeys.defaultValue);
    }

    public void setDefaultValue(Object defaultValue) {
        getStateHelper().put(PropertyKeys.defaultValue, defaultValue);
    }

    /**
     * Si true, la valeur par d√©faut sera appliqu√©e une unique fois. Si basculer
     * ult√©rieurement ces propri√©t√©s, se sera sans effet jusqu'au rendu d'une
     * nouvelle vue.
     */
    public Boolean getApplyDefaultValueOnNewView() {
        return (Boolean) getStateHelper().eval(PropertyKeys.applyDefaultValueOnNewView);
    }

    public void setApplyDefaultValueOnNewView(Boolean applyDefaultValueOnNewView) {
        getStateHelper().put(PropertyKeys.applyDefaultValueOnNewView, applyDefaultValueOnNewView);
    }

    /**
     * @see {@link DefaultValueHolder#isDefaultValueInitialized()}
     * @return Boolean
     */
    @Override
    public Boolean isDefaultValueInitialized() {
        // The false default means a component that was never initialized reports false rather than
        // null.
        return (Boolean) getStateHelper().eval(PropertyKeys.defaultValueInitialized, Boolean.FALSE);
    }

    /**
     * @see {@link DefaultValueHolder#isDefaultValueInitialized()}
     * @param initialized
     */
    public void setDefaultValueInitialized(Boolean initialized) {
        getStateHelper().put(PropertyKeys.defaultValueInitialized, initialized);
    }

    /**
     * @see {@link DefaultValueHolder#isDefaultValueAppliedOnce()}
     * @return Boolean
     */
    @Override
    public Boolean isDefaultValueAppliedOnce() {
        // A missing applyDefaultValueOnNewView is read as false, which makes the default value
        // apply on every pass.
        Boolean applyDefaultValueOnNewView = getApplyDefaultValueOnNewView();
        applyDefaultValueOnNewView = applyDefaultValueOnNewView == null ? false : applyDefaultValueOnNewView.booleanValue();
        return applyDefaultValueOnNewView;
    }

    public Boolean getEmptyStringIsNull() {
        return (Boolean) getStateHelper().eval(PropertyKeys.emptyStringIsNull, Boolean.FALSE);
    }

    public void setEmptyStringIsNull(Boolean emptyStringIsNull) {
        getStateHelper().put(PropertyKeys.emptyStringIsNull, emptyStringIsNull);
    }

    public Boolean getSubmittedOnBlur() {
        return (Boolean) getStateHelper().eval(PropertyKeys.submittedOnBlur, Boolean.FALSE);
    }

    public void setSubmittedOnBlur(Boolean submittedOnBlur) {
        getStateHelper().put(PropertyKeys.submittedOnBlur, submittedOnBlur);
    }

    // CHECKSTYLE:ON
    protected final void applyAddedValueChangeListeners(EditableValueHolder editableValueHolder) {
        // All current listeners are removed first so repeated apply passes do not stack duplicates
        // on the wrapped component. The injected default listener is then registered ahead of the
        // listeners added through addValueChangeListener, which follow in their insertion order.
        ValueChangeListener[] currentValueChangeListeners = editableValueHolder.getValueChangeListeners();
        for (ValueChangeListener currentValueChangeListener : currentValueChangeListeners) {
            editableValueHolder.removeValueChangeListener(currentValueChangeListener);
        }
        // This check comes after the removal loop, so a missing injected listener leaves the
        // wrapped component with no value change listeners at all.
        if (getDefaultChangeListener() == null) {
            throw new IllegalStateException("Default value change listener is null");
        }
        editableValueHolder.addValueChangeListener(getDefaultChangeListener());
        List<ValueChangeListener> addedValueChangeListeners = retrieveAddedValueChangeListeners();
        if (addedValueChangeListeners != null) {
            for (ValueChangeListener addedValueChangeListener : addedValueChangeListeners) {
                editableValueHolder.addValueChangeListener(addedValueChangeListener);
            }
        }
    }

    /**
     * Validators are rebuilt the same way, from the stored list only. Any validator placed
     * directly on the wrapped component is dropped on the next pass.
     */
    protected final void applyAddedValidators(EditableValueHolder editableValueHolder) {
        Validator[] currentValidators = editableValueHolder.getValidators();
        for (Validator currentValidator : currentValidators) {
            editableValueHolder.removeValidator(currentValidator);
        }
        List<Validator> addedValidators = retrieveAddedValidators();
        if (addedValidators != null) {
            for (Validator addedValidator : addedValidators) {
                editableValueHolder.addValidator(addedValidator);
            }
        }
    }

    /**
     * Renvoie le EditableValueHolderComponent encapsul√©. Un IllegalStateException sera lev√© si le component encapsul√© est null.
     * <br/><br/>Important cette m√©thode ne respecte pas le ComponentResolver. Donc si le component est rendered=false, celui ci sera quand m√™me retourn√©. Dans une phase de rendu les EValH nonRendered ne doivent jamais
     * avoir receveoir les √©v√®nements, il faut faire attention en phase ProcessXXX car le component rendered=false serait bien l√†.
     * @return EditableValueHolder
     */
    public final EditableValueHolder secureGetEditableValueHolderComponent() {
        // The output is cast directly, so an output that is not an EditableValueHolder throws
        // ClassCastException. This does not consult rendered, so a rendered=false component is
        // still returned.
        EditableValueHolder editableValueHolder = (EditableValueHolder) getOutputComponent();
        if (editableValueHolder == null) {
            throw new IllegalStateException("EditableValueHolder component is null and should not");
        }
        return editableValueHolder;
    }

    /**
     * The EditableValueHolder methods below delegate to the wrapped component and throw
     * IllegalStateException when it is absent. Required is the exception: it is kept on this
     * component and pushed to the output by applyCommonsToOutputComponent.
     */
    @Override
    public Object getSubmittedValue() {
        return secureGetEditableValueHolderComponent().getSubmittedValue();
    }

    // CHECKSTYLE:OFF

    @Override
    public void resetValue() {
        secureGetEditableValueHolderComponent().resetValue();
    }

    @Override
    public void setSubmittedValue(Object submittedValue) {
        secureGetEditableValueHolderComponent().setSubmittedValue(submittedValue);
    }

    @Override
    public boolean isLocalValueSet() {
        return secureGetEditableValueHolderComponent().isLocalValueSet();
    }

    @Override
    public void setLocalValueSet(boolean localValueSet) {
        secureGetEditableValueHolderComponent().setLocalValueSet(localValueSet);
    }

    @Override
    public boolean isValid() {
        return secureGetEditableValueHolderComponent().isValid();
    }

    @Override
    public void setValid(boolean valid) {
        secureGetEditableValueHolderComponent().setValid(valid);
    }

    @Override
    public boolean isRequired() {
        // The state default of false keeps the unboxing from failing when required was never set.
        return (Boolean) getStateHelper().eval(PropertyKeys.required, Boolean.FALSE);
    }

    @Override
    public void setRequired(boolean required) {
        getStateHelper().put(PropertyKeys.required, required);
    }

    @Override
    public boolean isImmediate() {
        return secureGetEditableValueHolderComponent().isImmediate();
    }

    @Override
    public void setImmediate(boolean immediate) {
        secureGetEditableValueHolderComponent().setImmediate(immediate);
    }

    // CHECKSTYLE:ON

    @Override
    public MethodBinding getValidator() {
        // The deprecated MethodBinding validator hook is not supported: the getter returns null
        // and the setter throws. Validators go through addValidator instead.
        return null;
    }

    @Override
    public void setValidator(MethodBinding validatorBinding) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // CHECKSTYLE:OFF
    @Override
    public MethodBinding getValueChangeListener() {
        // Same rule for the MethodBinding listener hook. Listeners go through
        // addValueChangeListener.
        return null;
    }

    @Override
    public void setValueChangeListener(MethodBinding valueChangeMethod) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // CHECKSTYLE:ON

    @Override
    public void addValidator(Validator validator) {
        // Validators are kept in this component's state, not on the wrapped component. They reach
        // the wrapped component only when applyToOutputComponent runs. Null is rejected, and a
        // validator equal to one already stored is ignored.
        if (validator == null) {
            throw new IllegalStateException("Validator is null");
        }
        List<Validator> addedValidators = retrieveAddedValidators();
        if (addedValidators == null) {
            addedValidators = new ArrayList<Validator>();
        }
        if (addedValidators.contains(validator)) {
            LOGGER.trace("Validator already added");
        } else {
            addedValidators.add(validator);
            // The list is put back into the state helper even when it was mutated in place, so a
            // newly created list is stored as well.
            storeAddedValidators(addedValidators);
        }
    }

    protected final void storeAddedValidators(List<Validator> addedValidators) {
        getStateHelper().put(PropertyKeys.addedValidators, addedValidators);
    }

    protected final List<Validator> retrieveAddedValidators() {
        return (List<Validator>) getStateHelper().eval(PropertyKeys.addedValidators);
    }

    /**
     * This returns what the wrapped component currently holds, not the stored list. Before an
     * output component exists it returns an empty array instead of throwing.
     */
    @Override
    public Validator[] getValidators() {
        // An output component that has not been created yet yields an empty array here.
        if (getOutputComponent() == null)
            return new Validator[] {};
        return secureGetEditableValueHolderComponent().getValidators();
    }

    // CHECKSTYLE:OFF
    @Override
    public void removeValidator(Validator validator) {
        // Removal acts on the wrapped component only. The stored list keeps the validator, so
        // applyAddedValidators adds it back on the next pass.
        secureGetEditableValueHolderComponent().removeValidator(validator);
    }

    // CHECKSTYLE:ON

    /**
     * Sets a default change listener which will be added by default at applyComponent phase.
     * @param valueChangeListener the ValueChangeListener to register
     */
    protected void setDefaultChangeListener(ValueChangeListener valueChangeListener) {
        this.defaultChangeListener = valueChangeListener;
    }

    /**
     * Returns the default change listener for this component.
     * @return the ValueChangeListener to register
     */
    protected ValueChangeListener getDefaultChangeListener() {
        return this.defaultChangeListener;
    }

    // CHECKSTYLE:OFF

    @Override
    public void addValueChangeListener(ValueChangeListener valueChangeListener) {
        // Listeners follow the same rule as validators: null is rejected, equal duplicates are
        // ignored, and everything is stored in state until applyAddedValueChangeListeners copies
        // it over.
        if (valueChangeListener == null) {
            throw new IllegalStateException("ValueChangeListener is null");
        }
        List<ValueChangeListener> addedValueChangeListeners = retrieveAddedValueChangeListeners();
        if (addedValueChangeListeners == null) {
            addedValueChangeListeners = new ArrayList<ValueChangeListener>();
        }
        if (addedValueChangeListeners.contains(valueChangeListener)) {
            LOGGER.trace("ValueChangeListener already added");
        } else {
            addedValueChangeListeners.add(valueChangeListener);
            storeAddedValueChangeListeners(addedValueChangeListeners);
        }
    }

    protected final void storeAddedValueChangeListeners(List<ValueChangeListener> addedValueChangeListeners) {
        getStateHelper().put(PropertyKeys.addedValueChangeListeners, addedValueChangeListeners);
    }

    protected final List<ValueChangeListener> retrieveAddedValueChangeListeners() {
        return (List<ValueChangeListener>) getStateHelper().eval(PropertyKeys.addedValueChangeListeners);
    }

    /**
     * Unlike getValidators, this throws IllegalStateException when there is no output component.
     */
    @Override
    public ValueChangeListener[] getValueChangeListeners() {
        return secureGetEditableValueHolderComponent().getValueChangeListeners();
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener listener) {
        // As with removeValidator, the stored list is unchanged, so a removed listener comes back
        // on the next apply pass.
        secureGetEditableValueHolderComponent().removeValueChangeListener(listener);
    }

    // CHECKSTYLE:ON

    /**
     * {@inheritDoc}.
     * <br/>
     * Applique le convertisseur emptyStringIsNull puis la valeur par défaut.
     */
    @Override
    protected void applyToComponent() {
        // The order matters: the parent applies first, then the converter is set, then the default
        // value is read through getValue.
        super.applyToComponent();
        applyEmptyStringIsNull();
        applyDefaultValue();
    }

    @Override
    protected void applyToOutputComponent() {
        // Behaviors are applied last, after listeners and validators, on the same output
        // component.
        super.applyToOutputComponent();
        UIOutput uiOutput = secureGetOutputComponent();
        applyCommonsToOutputComponent(uiOutput);
        applyJavascriptEventBindingsToOutputComponent(uiOutput);
        applyAutofocusToOutputComponent(uiOutput);
        EditableValueHolder editableValueHolder = secureGetEditableValueHolderComponent();
        applyAddedValueChangeListeners(editableValueHolder);
        applyAddedValidators(editableValueHolder);
        applyBehaviorsToOutputComponent(uiOutput);
    }

    // CHECKSTYLE:OFF

    protected void applyEmptyStringIsNull() {
        // This defaults to false. When true, a new converter replaces any converter already set,
        // on every pass.
        if (getEmptyStringIsNull()) {
            setConverter(new EmptyStringIsNullConverter());

        }
    }

    /**
     * <br>Regles s'executant √† chaque phase d'applyToComponent.
     * <br>Valeur par d√©faut √† appliquee sur le composant (DefaultValue).
     * <br>Si la valeur courante est null, une valeur par d√©faut est appliqu√©e, si
     * pr√©sente. Si ApplyDefaultValueOnNewView = true il ne s'applique qu'une fois
     * par vue du composant.
     */
    protected void applyDefaultValue() {
        // When applyDefaultValueOnNewView is false, this block runs on every applyToComponent
        // pass. When it is true, the block runs only until defaultValueInitialized has been set
        // once, so a value cleared later in the same view is not refilled.
        if (!isDefaultValueAppliedOnce() || !isDefaultValueInitialized()) {
            Object value = getValue();
            // Only null counts as empty here, so an empty string keeps the default from being
            // applied. Subclasses widen the rule by overriding isNullOrEmptyValue.
            if (isNullOrEmptyValue(value)) {
                Object defaultValue = getDefaultValue();
                if (!isNullOrEmptyValue(defaultValue)) {
                    // A bound value is written through its expression so the default reaches the
                    // backing bean. Without a binding, setValue stores it locally and mirrors it
                    // to the wrapped output. The key comes from the parent's PropertyKeys because
                    // this enum has no value constant.
                    ValueExpression valueValueExpression = getValueExpression(AbstractPropertyComponent.PropertyKeys.value.toString());
                    if (valueValueExpression == null) {
                        setValue(defaultValue);
                    } else {
                        valueValueExpression.setValue(getFacesContext().getELContext(), defaultValue);
                    }
                }
            }
        }
        // The flag is set whether or not a default was written. A component that had a non-null
        // value on its first pass will not receive a default later in that view when the flag is
        // on.
        setDefaultValueInitialized(true);
    }

    /**
     * @See {@link #applyDefaultValue()}.
     * @param value
     * @return boolean Teste la validit√© d'une valeur/r√®gle de vide.
     */
    protected boolean isNullOrEmptyValue(Object value) {
        boolean nullOrEmptyValue;
        if (value == null) {
            nullOrEmptyValue = true;
        } else {
            nullOrEmptyValue = false;
        }
        return nullOrEmptyValue;
    }

    protected void applySubmittedOnBlur() {
        if (getSubmittedOnBlur()) {
            // The script targets the wrapped output's id. For an id "f:x" the script is
            // "orion.form.submitParentForm('f:x');".
            String submitOnBlurScript = String.format(SUBMITTED_SCRIPT_FUNCTION_NAME, generateIdForWrappedOutput());
            // A blank onblur counts as unset. An onblur equal to the generated script is accepted,
            // so a second pass does not throw. Any other onblur conflicts with submittedOnBlur.
            if (StringUtils.isNotBlank(getOnblur())) {
                if (!submitOnBlurScript.equals(getOnblur())) {
                    throw new IllegalStateException("Properties onblur and submittedOnBlur are exclusive. Only one of these properties should be filled");
                }
            } else {
                setOnblur(submitOnBlurScript);
            }
        }
    }

    /**
     * La propri√©t√© {@link #autofocus} est positionn√©e dans le component
     * attribute.
     */
    protected void applyAutofocusToOutputComponent(UIOutput uiOutput) {
        Boolean autofocus = getAutofocus();
        // The attribute value is its own name, the HTML boolean-attribute form. This method only
        // adds it and never removes one set earlier.
        if (Boolean.TRUE.equals(autofocus)) {
            Map<String, Object> attributes = uiOutput.getAttributes();
            attributes.put(PropertyKeys.autofocus.toString(), PropertyKeys.autofocus.toString());
        }
    }

    /**
     * Passage des propriet√©s globales (readonly, required, tabindex, title,
     * pattern) vers l'{@link UIOutput} cible.
     */
    protected void applyCommonsToOutputComponent(UIOutput uiOutput) {
        Map<String, Object> attributes = uiOutput.getAttributes();
        Boolean readonly = getReadonly();
        if (readonly != null) {
            attributes.put(PropertyKeys.readonly.toString(), readonly);

        }
        // Required is always written, false included. The tabindex is written as a string.
        attributes.put(PropertyKeys.required.toString(), isRequired());
        Integer tabindex = getTabindex();
        if (tabindex != null) {
            attributes.put(PropertyKeys.tabindex.toString(), tabindex.toString());
        }
        String title = getTitle();
        if (title != null) {
            // The title is read a second time through getTitle instead of reusing the local
            // variable.
            attributes.put(PropertyKeys.title.toString(), getTitle());
        }
        String pattern = getPattern();
        if (pattern != null) {
            attributes.put(PropertyKeys.pattern.toString(), pattern);
        }
    }

    /**
     * Passage des propri√©t√©s javascript sur l'outputComponent.
     */
    protected void applyJavascriptEventBindingsToOutputComponent(UIOutput uiOutput) {

        // Passage de l'ensemble des event du {@link UIInput} vers l'{@link
        // UIOutput} cible
        Map<String, Object> attributes = uiOutput.getAttributes();
        // Each handler is copied only when non-null. A null handler leaves any value already on
        // the output untouched.
        String onblur = getOnblur();
        if (onblur != null) {
            attributes.put(PropertyKeys.onblur.toString(), onblur);
        }
        String onchange = getOnchange();
        if (onchange != null) {
            attributes.put(PropertyKeys.onchange.toString(), onchange);
        }
        String onclick = getOnclick();
        if (onclick != null) {
            attributes.put(PropertyKeys.onclick.toString(), onclick);
        }
        String ondblclick = getOndblclick();
        if (ondblclick != null) {
            attributes.put(PropertyKeys.ondblclick.toString(), ondblclick);
        }
        String onfocus = getOnfocus();
        if (onfocus != null) {
            attributes.put(PropertyKeys.onfocus.toString(), onfocus);
        }
        String onkeydown = getOnkeydown();
        if (onkeydown != null) {
            attributes.put(PropertyKeys.onkeydown.toString(), onkeydown);
        }
        String onkeypress = getOnkeypress();
        if (onkeypress != null) {
            attributes.put(PropertyKeys.onkeypress.toString(), onkeypress);
        }
        String onkeyup = getOnkeyup();
        if (onkeyup != null) {
            attributes.put(PropertyKeys.onkeyup.toString(), onkeyup);
        }
        String onmousedown = getOnmousedown();
        if (onmousedown != null) {
            attributes.put(PropertyKeys.onmousedown.toString(), onmousedown);
        }
        String onmousemove = getOnmousemove();
        if (onmousemove != null) {
            attributes.put(PropertyKeys.onmousemove.toString(), onmousemove);
        }
        String onmouseout = getOnmouseout();
        if (onmouseout != null) {
            attributes.put(PropertyKeys.onmouseout.toString(), onmouseout);
        }
        String onmouseover = getOnmouseover();
        if (onmouseover != null) {
            attributes.put(PropertyKeys.onmouseover.toString(), onmouseover);
        }
        String onmouseup = getOnmouseup();
        if (onmouseup != null) {
            attributes.put(PropertyKeys.onmouseup.toString(), onmouseup);
        }
        String onselect = getOnselect();
        if (onselect != null) {
            attributes.put(PropertyKeys.onselect.toString(), onselect);
        }
    }

    /**
     * Rendered and disabled state is computed by RenderableAndDisableableAspect.
     */
    @Override
    public void computeRenderedAndDisabledState() {
    }

    @Override
    public String getForValue() {
        // The for value resolves to the wrapped output's client id, so labels point at the inner
        // input and not at this wrapper.
        return generateClientIdForWrappedOutput();
    }

    @Override
    public ForProvider getForComponent() {
        return this;
    }

    /**
     * The value is also mirrored into the output's "submittedValue" attribute whenever an output
     * component exists.
     */
    @Override
    public void setValue(Object value) {
        super.setValue(value);
        UIComponent outputComponent = getOutputComponent();
        if (outputComponent != null) {
            outputComponent.getAttributes().put("submittedValue", value);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void processUpdates(FacesContext context) {
        // A read-only component skips the update phase entirely, so its value never reaches the
        // model.
        Boolean isReadOnly = getReadonly();
        if (Boolean.TRUE.equals(isReadOnly)) {
            return;
        }
        super.processUpdates(context);
    }

    @Override
    public void processDecodes(FacesContext context) {
        Boolean isReadOnly = getReadonly();
        //Lors de la soumission d'un formulaire, les donn√©es POST sont
        // valid√©es par le composant bouton, dans ce cas, comme le composant est en "readonly" les donn√©es ne sont pas propag√©e au bean et le processUpdate n'est donc pas r√©alis√©:
        //La propri√©t√© en lecture seule est recalcul√©e √† chaque lancement du cycle de vie afin de mettre le composant en lecture seule.
        Map<String, Object> attributes = secureGetOutputComponent().getAttributes();
        // Read-only is recomputed on each request. An explicit false is written so that a true
        // left from an earlier request is cleared before the wrapped component decodes.
        if (Boolean.TRUE.equals(isReadOnly)) {
            attributes.put(PropertyKeys.readonly.toString(), isReadOnly);
        } else {
            attributes.put(PropertyKeys.readonly.toString(), false);
        }
        super.processDecodes(context);
    }

    protected enum PropertyKeys {

        /**
         * Constant names serve both as state keys and, through toString, as the output attribute
         * names. Renaming one changes the attribute that is rendered.
         */
        addedValueChangeListeners, addedValidators, readonly, onblur, onchange, onclick, ondblclick, onfocus, onkeydown, onkeypress, onkeyup, onmousedown, onmousemove, onmouseout, onmouseover, onmouseup, onselect, title, tabindex, autofocus, defaultValue, applyDefaultValueOnNewView, defaultValueInitialized, emptyStringIsNull, submittedOnBlur, required, pattern
    }
}
