package fr.quanenix.agriculture.orion.view.faces.standard.component.action;

import static fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags.Attributes.ONCLICK;
import static fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags.Attributes.TITLE;
import static java.lang.String.format;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;
import fr.quanenix.agriculture.orion.navigation.confirmation.JavascriptConfirmationHandler;
import fr.quanenix.agriculture.orion.view.ActionView;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.ClientEvent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags.Attributes;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.event.FacesActionListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a UICommand held as a facet under getId() plus COMMAND_COMPONENT_ID_SUFFIX. Before each
 * encode it resolves the Action from actionRef and binds it to its controller. It then copies its
 * attributes onto the command and records the action's position in the controller's list per
 * client id, so FacesActionListener finds the same action on click.
 */
public abstract class AbstractActionComponent extends AbstractBaseComponent implements ClientBehaviorHolder, ActionView {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractActionComponent.class);

	/**
	 * Facet key and command id: a component with id "save" keeps its command under
	 * "save-act-wrp-cmd". getCommandComponent and generateIdForCommand must build it the same way.
	 */
	public static final String COMMAND_COMPONENT_ID_SUFFIX = "-act-wrp-cmd";

	protected enum PropertyKeys {

		actionRef,

		actionIndex,

		outcome,

		tooltip,

		autofocus,

		skipValidation,

		tabIndex,

		savedIndexes
	}

	/**
	 * A specific action listener that will be added to the command button rendered by the component.
	 */
	@Inject
	protected ActionListener actionListener;

	/**
	 * Override initialize in order to check for wrapped components.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		// Runs at initialization so the command facet exists before prepareEncode, whose steps use
		// getCommandComponent without a null check.
		this.checkForWrappedComponents();
	}

	public AbstractActionComponent() {
		super();
	}

	@Override
	public void addClientBehavior(String eventName, ClientBehavior behavior) {
		super.addClientBehavior(eventName, behavior);
	}

	/**
	 * bindActionToController runs first so a missing controller fails before any attribute is
	 * copied. The index in the controller is recorded last.
	 */
	protected void prepareAction() {
		final Action action = createAction();
		final Controller controller = getControllerInstance();
		bindActionToController(action);
		applyAttributesToCommandAndAction(action);
		bindControllerToAction(controller, action);
	}

	protected void applyAttributesToWrappedComponents(final Action action) {

	}

	/**
	 * Add the client behaviors defined on this component on the outcome component (like command button)
	 * Note if a client behavior already exists on the command component for the same event, only the first one is updated
	 * from Ajax behaviors
	 */
	protected void applyBehaviorsToCommandComponent(final UICommand commandComponent) {
		// The command must implement ClientBehaviorHolder, or this cast fails.
		final Map<String, List<ClientBehavior>> currentsBehaviorList = ((ClientBehaviorHolder) commandComponent)
				.getClientBehaviors();

		// Only the names from getEventNames, that is click, are copied. Behaviors attached for
		// other events stay on this component.
		for (final String event : this.getEventNames()) {
			final List<ClientBehavior> currentEventBehaviors = currentsBehaviorList.get(event);

			final List<ClientBehavior> behaviors = this.getClientBehaviors().get(event);

			if (behaviors != null && !behaviors.isEmpty()) {
				for (final ClientBehavior behavior : behaviors) {
					// When the command already has behaviors for the event, nothing is added. The
					// first existing one, which must be an AjaxBehavior, takes the execute and
					// render of each Ajax behavior in turn, so with two, the second one's values
					// remain.
					if (currentEventBehaviors != null && !currentEventBehaviors.isEmpty()) {
						// we can update the current Ajax behavior if it is of the same type
						if (AjaxBehavior.class.isAssignableFrom(behavior.getClass())) {
							final AjaxBehavior currentEventBehavior = (AjaxBehavior) currentEventBehaviors.get(0);
							currentEventBehavior.setExecute(((AjaxBehavior) behavior).getExecute());
							currentEventBehavior.setRender(((AjaxBehavior) behavior).getRender());
						} else {
							LOGGER.trace(format(
									"ClientBehavior %s for event %s is not an AjaxBehavior : "
											+ "the behavior already defined on outputComponent is not updated",
									behavior, event));
						}
					} else {
						((ClientBehaviorHolder) commandComponent).addClientBehavior(event, behavior);
					}
				}
			}
		}

	}

	protected UICommand checkForCommandComponent() {

		UICommand uiCommand = this.getCommandComponent();

		if (uiCommand == null) {
			// Callers such as checkForWrappedComponents ignore the returned command, so
			// createCommandComponent must itself register it as the facet named by
			// generateIdForCommand.
			uiCommand = createCommandComponent();
		}
		return uiCommand;

	}

	protected void checkForWrappedComponents() {
		checkForCommandComponent();
	}

	public final String generateIdForCommand() {
		return getId() + COMMAND_COMPONENT_ID_SUFFIX;
	}

	/**
	 *
	 * @return Returns the command button wrapped in the component
	 */
	protected abstract UICommand createCommandComponent();

	protected void applyBasicsToAction(final Action action) {
		// Id
		final String id = this.getId();
		if (id != null) {
			action.setId(id);
		}
	}

	protected void applyBasicsToCommand(final Action action) {

		final UICommand commandComponent = this.getCommandComponent();

		// Auto focus
		final Boolean autofocus = getAutofocus();

		if (autofocus != null) {
			// Written whenever the property is set, whatever its Boolean value. The value is the
			// attribute's own name, as for an HTML boolean attribute.
			commandComponent.getAttributes().put(PropertyKeys.autofocus.toString(), PropertyKeys.autofocus.toString());
		}

		// Tab Index
		final Integer tabIndex = getTabIndex();

		if (tabIndex != null) {
			commandComponent.getAttributes().put(PropertyKeys.tabIndex.toString(), tabIndex);
		}

		// Rendered

		commandComponent.setRendered(isRendered());

		// Skip Validation
		final Boolean skipValidation = getSkipValidation();
		if (skipValidation != null) {
			// "immediate" is the standard UICommand attribute. FacesActionListener reads it to
			// skip the remaining lifecycle phases.
			commandComponent.getAttributes().put("immediate", skipValidation);
		}
	}

	protected void applyAttributesToCommandAndAction(final Action action) {
		// keep applyConfirmationHandlerToCommandComponent first as it sets onclick
		this.applyConfirmationHandlerToCommandComponent(action);
		this.applyDisabledToCommandComponent(action);
		this.applyBasicsToCommand(action);
		this.applyBasicsToAction(action);
		this.applyOutcomeToCommandAndAction(action);
		this.applyTootltipToCommandAndAction(action);
	}

	@Override
	public void prepareEncode(final FacesContext facesContext) {
		super.prepareEncode(facesContext);
		this.prepareAction();
		// Resolved again through getAction, which now uses the index just saved. When the
		// controller already held an equal action, this returns that stored instance rather than
		// the one createAction resolved.
		final Action action = this.secureGetAction();
		this.applyAttributesToWrappedComponents(action);
		final UICommand commandComponent = this.secureGetCommandComponent();
		this.applyActionListenerToCommandComponent(commandComponent);
		this.applyBehaviorsToCommandComponent(commandComponent);
	}

	/**
	 * Set command title
	 *
	 * @param action
	 */
	protected void applyTootltipToCommandAndAction(final Action action) {
		final UICommand commandComponent = this.secureGetCommandComponent();
		final String tooltipOnAction = action.getTooltip();
		// The component tooltip wins and is copied onto the action; otherwise the action's tooltip
		// is shown. The title attribute is written even when both are null.
		String tooltipOnComponent = getTooltip();
		if (tooltipOnComponent != null) {
			action.setTooltip(tooltipOnComponent);
		} else if (tooltipOnAction != null) {
			tooltipOnComponent = tooltipOnAction;
		}
		// tooltip could be null
		commandComponent.getAttributes().put(TITLE.toString(), tooltipOnComponent);
	}

	/**
	 * Set action outcome from the component outcome
	 *
	 * @param action
	 */
	protected void applyOutcomeToCommandAndAction(final Action action) {
		final String outcomeOnComponent = getOutcome();

		if (outcomeOnComponent != null) {
			action.setOutcome(outcomeOnComponent);
		}
	}

	/**
	 * Add the action listener to the command control
	 *
	 * @param uiCommand
	 */
	protected void applyActionListenerToCommandComponent(final UICommand uiCommand) {
		// Added once: any FacesActionListener already on the command stops the loop. The injected
		// listener is recognised only if it is a FacesActionListener; otherwise it is added again
		// on each encode.
		ActionListener[] actionListeners = uiCommand.getActionListeners();
		for (ActionListener addedListener : actionListeners) {
			if (addedListener instanceof FacesActionListener) {
				return;
			}
		}
		uiCommand.addActionListener(actionListener);
	}

	/**
	 * Compute if the action is disabled with the disabled action and component state and apply this to the command component
	 * 
	 * @param action
	 */
	protected void applyDisabledToCommandComponent(final Action action) {
		final UICommand commandComponent = this.getCommandComponent();
		// DISABLED is written in both branches so a value from an earlier render never carries
		// over. The style class is replaced only when the matching class is defined.
		if (isDisabled(action)) {
			commandComponent.getAttributes().put(Attributes.DISABLED.toString(), Boolean.TRUE);
			LOGGER.trace("{}.getDisabledStyleClass(): {}", this.getClass(), getDisabledStyleClass());
			// we apply the disabled style class if defined
			if (getDisabledStyleClass() != null) {
				commandComponent.getAttributes().put(Attributes.STYLE_CLASS.toString(), getDisabledStyleClass());
			}
		} else {
			commandComponent.getAttributes().put(Attributes.DISABLED.toString(), Boolean.FALSE);
			LOGGER.trace("{}.getStyleClass(): {}", this.getClass(), getStyleClass());
			// we apply the component styleClass if defined like disabled case
			if (getStyleClass() != null) {
				commandComponent.getAttributes().put(Attributes.STYLE_CLASS.toString(), getStyleClass());
			}
		}
	}

	protected void handleConfirmationHandlerInChildren(final Action action) {
		for (final UIComponent child : getChildren()) {
			if (child instanceof ConfirmationComponent) {
				((ConfirmationComponent) child).applyConfirmationToParent(action);
			}
		}
	}

	/**
	 * Apply confirmation message on OnClick handler for JavascriptConfirmationHandler
	 *
	 * @param action
	 */
	protected void applyConfirmationHandlerToCommandComponent(final Action action) {

		// Children run first so a ConfirmationComponent can set the handler read below. Only a
		// JavascriptConfirmationHandler that keeps the navigation flow becomes an onclick,
		// replacing any earlier value. The message is ECMAScript-escaped, so it's becomes
		// confirm('it\'s'). Cancelling returns false and stops the click.
		handleConfirmationHandlerInChildren(action);

		if (action != null) {
			final ConfirmationHandler confirmationHandler = action.getConfirmationHandler();

			if (confirmationHandler instanceof JavascriptConfirmationHandler
					&& !confirmationHandler.isChangingNavigationFlow()) {
				final UICommand commandComponent = this.getCommandComponent();
				commandComponent.getAttributes().put(ONCLICK.toString(),
						"return confirm('" + StringEscapeUtils.escapeEcmaScript(
								((JavascriptConfirmationHandler) confirmationHandler).getMessage()) + "');");
			}

		}

	}

	/**
	 * Associate the action with the controller
	 *
	 * @param action
	 */
	protected void bindActionToController(final Action action) {
		final Controller controller = getControllerInstance();
		if (controller == null) {
			final String mesg = format("The action's controller does not exist, actionRef is %s ", getActionRef());
			LOGGER.error(mesg);
			throw new IllegalStateException(mesg);
		}
		action.setController(controller);
		LOGGER.trace("Action {} bound to controller {}", getActionRef(), controller.getName());
	}

	/**
	 * Bind the controller to the action;
	 * Add the action to the controller if doesn't exist yet (same ref for example)
	 *
	 * @param controllerInstance
	 * @param action
	 * @return
	 */
	protected boolean bindControllerToAction(final Controller controllerInstance, final Action action) {
		boolean actionAdded = false;
		final boolean isDebugEnabled = LOGGER.isDebugEnabled();
		// Never returns false for null inputs: either being null throws.
		if (controllerInstance != null && action != null) {

			if (isDebugEnabled) {
				LOGGER.debug(String.format("Action outcome %s, label %s, controller %s, icon %s", action.getOutcome(),
						action.getLabel(), action.getController(), action.getIcon()));
			}

			// Add action to the controller defined in this component
			if (canAddAction(action, controllerInstance)) {
				controllerInstance.addAction(action);
				action.setController(controllerInstance);

				if (isDebugEnabled) {
					final String actionDesc = format("outcome %s, label %s, controller %s, icon %s", action.getOutcome(),
							action.getLabel(), action.getController(), action.getIcon());
					LOGGER.debug(format("Add action %s, added to %s", actionDesc, getControllerRef()));
				}
				actionAdded = true;
			} else {
				actionAdded = false;
				LOGGER.debug("Action not added");
			}
			final List<Action> controllerActions = controllerInstance.getActions();
			// indexOf goes by equals. When an equal action was already present, and canAddAction
			// refused it, the existing entry's position is the one recorded.
			final int actionIndex = controllerActions.indexOf(action);

			// In a UIData one component instance serves every row, so this property holds only the
			// last row encoded. The per-client-id copy lets restoreActionIndex reset it for the
			// clicked row.
			this.setActionIndex(actionIndex);
			// Save the index for the current client id
			this.saveActionIndex(actionIndex);

		} else {
			throw new IllegalStateException("Cannot bind controller to action : at least one is null");
		}

		return actionAdded;
	}

	/**
	 * Check if the action can be added
	 *
	 * @param action
	 * @param controllerInstance
	 * @return
	 */
	protected final boolean canAddAction(final Action action, final Controller controllerInstance) {
		boolean canAdd = false;
		boolean actionAndControllerNotNull = action != null && controllerInstance != null;
		if (actionAndControllerNotNull) {
			final List<Action> controllerActions = controllerInstance.getActions();
			canAdd = controllerActions != null && !controllerActions.contains(action);
		}
		return canAdd;
	}

	/**
	 * Get action reference from getActionRef method or the value expression defined by actionRef name.
	 *
	 * @return the action reference
	 */
	protected final String resolveActionRefValue() {
		String actionRef = getActionRef();
		// A value expression on actionRef wins over the stored literal and is evaluated on each
		// call, so inside a UIData it can differ per row. It must yield a String.
		final ValueExpression actionValueExpression = getValueExpression(PropertyKeys.actionRef.toString());
		if (actionValueExpression != null) {
			final ELContext elContext = getFacesContext().getELContext();
			actionRef = (String) actionValueExpression.getValue(elContext);
		}
		return actionRef;
	}

	protected Action createAction() {
		final Action action;
		LOGGER.trace("Starting to create the Action");

		final String actionRef = resolveActionRefValue();
		if (actionRef == null) {
			throw new IllegalStateException("actionRef property must be set not null");
		}

		action = (Action) resolveRef(actionRef);
		if (action == null) {
			throw new IllegalStateException("Can not create action with ref " + actionRef);
		}

		return action;
	}

	protected final UIData findUIData() {
		UIComponent parent = getParent();
		while (parent != null) {
			if (parent instanceof UIData) {
				return (UIData) parent;

			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Get the local map of saved actionIndexes for this component: key is clientId of the AbstractAction component.
	 *
	 * @return Map on saved actionIndex
	 */
	protected Map<String, Integer> getSavedIndexes() {
		final String key = PropertyKeys.savedIndexes.toString();
		// the key is the clientID
		Map<String, Integer> savedIndexes = (Map<String, Integer>) getManagedStatesFor(key);
		// Created and registered in the managed state on first use, so callers never get null.
		if (savedIndexes == null) {
			savedIndexes = new HashMap<>();
			saveManagedStatesFor(key, savedIndexes);
		}
		return savedIndexes;
	}

	/**
	 * Save actionIndex for a component in a UIData. As the UIData could contain one component for the action by row, each
	 * actionIndex should be unique and cannot be set as an attribute of the component as the same instance is used for each row
	 * of the UIData
	 * 
	 * Keep an internal map of the row with index of the action for this row.
	 * 
	 * @param actionIndex
	 */
	protected final void saveActionIndex(final Integer actionIndex) {

		final Map<String, Integer> savedIndexes = getSavedIndexes();

		// the key is clientID
		final String key = getClientId();

		savedIndexes.put(key, actionIndex);

		final String stateMapKey = PropertyKeys.savedIndexes.toString();
		saveManagedStatesFor(stateMapKey, savedIndexes);
	}

	/**
	 * Set actionIndex property using the key in the local saved indexes Map
	 * 
	 */
	public void restoreActionIndex() {

		// the key is the clientID
		final String key = getClientId();

		final Map<String, Integer> savedIndexes = getSavedIndexes();

		if (savedIndexes != null) {
			// A client id with no saved entry leaves actionIndex unchanged.
			if (savedIndexes.containsKey(key)) {
				final Integer restoredActionIndex = savedIndexes.get(key);
				LOGGER.debug("Need to restore action index : value is {}", restoredActionIndex);
				setActionIndex(restoredActionIndex);

			} else {
				LOGGER.debug(format("Key %s is not a saved index", key));
			}
		}

	}

	public UICommand getCommandComponent() {
		final String commandId = getId() + COMMAND_COMPONENT_ID_SUFFIX;
		final UICommand component = (UICommand) getFacets().get(commandId);
		return component;
	}

	protected UICommand secureGetCommandComponent() {
		final UICommand uiCommand = getCommandComponent();
		if (uiCommand == null) {
			throw new IllegalStateException("Command component is null and should not");
		}
		return uiCommand;
	}

	@Override
	public boolean isDisabled() {
		final Action action = getAction();
		return isDisabled(action);
	}

	/**
	 * Check if action or component is disabled.
	 *
	 * @param action
	 *            the action to test
	 * @return If action or component is disabled.
	 */
	public boolean isDisabled(final Action action) {
		// A null action, or any exception while evaluating, reports the component as enabled.
		boolean isDisabled = false;
		try {
			// Get Action.isDisabled() to allow EL expression
			final boolean actionDisabled = action.isDisabled();

			// Get isDisabled from the component
			final boolean superDisabled = super.isDisabled();

			isDisabled = actionDisabled || superDisabled;
			if (LOGGER.isTraceEnabled()) {
				final String clientId = getClientId();
				LOGGER.trace("CliendId {}, Action disabled={}, component disabled={} ", clientId, actionDisabled,
						superDisabled);
			}
		} catch (final Exception e) {
			isDisabled = false;
		}

		return isDisabled;
	}

	/**
	 * Returns action object instance associated with the controller components state.
	 *
	 * @return the action object instance.
	 */
	public Action getAction() {
		final String actionRef = resolveActionRefValue();
		if (actionRef == null) {
			throw new IllegalStateException(format("actionfRef is null on %s tag", getId()));
		}

		// Use the action index if set
		final Integer actionIndex = getActionIndex();

		// A null index, or -1 when indexOf found nothing, falls back to resolving actionRef.
		if (actionIndex != null && actionIndex >= 0) {
			final Controller controller = getControllerInstance();
			if (controller != null) {
				// Use the index
				final List<Action> actions = controller.getActions();
				final Action action = actions.get(actionIndex);
				return action;
			} else {
				// No controller: use actionRef
				final Action action = (Action) resolveRef(actionRef);
				return action;
			}
		} else {
			// actionIndex has not been set, use actionRef
			final Action action = (Action) resolveRef(actionRef);
			return action;
		}

	}

	public void setActionRef(final String actionRef) {
		getStateHelper().put(PropertyKeys.actionRef, actionRef);
	}

	public String getActionRef() {
		return (String) getStateHelper().eval(PropertyKeys.actionRef);
	}

	public void setOutcome(final String outcome) {
		getStateHelper().put(PropertyKeys.outcome, outcome);
	}

	/**
	 * @return the outcome used in the action overriding the action outcome
	 */
	public String getOutcome() {
		return (String) getStateHelper().eval(PropertyKeys.outcome);
	}

	public void setTooltip(final String tooltip) {
		getStateHelper().put(PropertyKeys.tooltip, tooltip);
	}

	/**
	 * @return the tooltip used in the action overriding the action tooltip
	 */
	public String getTooltip() {
		return (String) getStateHelper().eval(PropertyKeys.tooltip);
	}

	public Boolean getAutofocus() {
		return (Boolean) getStateHelper().eval(PropertyKeys.autofocus);
	}

	public void setAutofocus(final Boolean focused) {
		getStateHelper().put(PropertyKeys.autofocus, focused);
	}

	public void setActionIndex(final Integer actionIndex) {
		getStateHelper().put(PropertyKeys.actionIndex, actionIndex);
	}

	public Integer getActionIndex() {
		return (Integer) getStateHelper().eval(PropertyKeys.actionIndex);
	}

	public void setSkipValidation(final Boolean skipValidation) {
		getStateHelper().put(PropertyKeys.skipValidation, skipValidation);
	}

	public Boolean getSkipValidation() {
		return (Boolean) getStateHelper().eval(PropertyKeys.skipValidation);
	}

	public void setTabIndex(final Integer tabIndex) {
		getStateHelper().put(PropertyKeys.tabIndex, tabIndex);
	}

	public Integer getTabIndex() {
		return (Integer) getStateHelper().eval(PropertyKeys.tabIndex);
	}

	protected final Action secureGetAction() {
		final Action action = getAction();
		if (action == null) {
			throw new IllegalStateException("action is null and should not");
		}
		return action;
	}

	@Override
	public Map<String, List<ClientBehavior>> getClientBehaviors() {
		return super.getClientBehaviors();
	}

	private static final Collection<String> EVENT_NAMES;
	static {
		// Only click is supported.
		EVENT_NAMES = Collections.unmodifiableCollection(Arrays.asList(ClientEvent.click.toString()));
	}

	public Collection<String> getEventNames() {
		return EVENT_NAMES;
	}

	public String getDefaultEventName() {
		return ClientEvent.click.toString();
	}

	protected void restoreDisabledStateForChildren() {
		// Writes the combined action and component disabled state under the disabled key. The
		// command must already exist.
		final Map<String, Object> attributes = secureGetCommandComponent().getAttributes();
		final boolean disabled = isDisabled();
		attributes.put(AbstractBaseComponent.PropertyKeys.disabled.toString(), disabled);

	}

}
