/*
 * Provides the shared base for this framework's Faces panel components. It keeps rendered and
 * disabled flags per client id in the component's state helper and hooks controller injection and
 * initialization into Faces system events. It also offers helpers for EL lookup, child and
 * ancestor search and component creation. The constructor applies family defaults and subscribes
 * the instance to events. processEvent then routes view-root events to preRenderView (one-time
 * initialize), preRenderComponent (one-time controller initialization) or postAddToViewComponent
 * (group registration). Binding an expression, or setting a value while the component is still
 * marked just created, locks the rendered or disabled flag so later setter calls do nothing.
 */
package fr.quanenix.agriculture.orion.view.faces.core;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.view.faces.core.group.ViewGroupManager;
import fr.quanenix.agriculture.orion.view.faces.core.listener.SystemEventListenerHelper;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.event.PreRenderComponentEvent;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base component for all Orion components.
 * 
 */
public abstract class AbstractBaseComponent extends UIPanel implements CoreComponent,
		ControllerRefHolder, SystemEventListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBaseComponent.class);

	/**
	 * Fallback key under which setDisabled also records the latest value; isDisabled reads it when
	 * the current client id has no entry. It lives in the disabled map, so sharing its text with
	 * the rendered key causes no clash between the two maps.
	 */
	private static final String DEFAULT_DISABLED_KEY = "_default_key";
	private static final String DEFAULT_RENDERED_KEY = "_default_key";

	protected static final String PARAM_SEPARATOR = ",";

	/**
	 * Read from the constructor through applyDefaultAttributesValues, which logs an error and
	 * skips defaults when this is still null.
	 */
	@Inject
	private FamilyConfigurator familyConfigurator;

	/**
	 * Used by injectController without a null check; it can be replaced through
	 * setInjectControllerStrategy.
	 */
	@Inject
	private InjectControllerStrategy injectControllerStrategy;

	/**
	 * registerToViewGroupManager registers this component here under the current view id.
	 */
	@Inject
	private ViewGroupManager viewGroupManager;

	/**
	 * Standard component attributes that are not handled by the component
	 * behavior.
	 */
	protected enum PropertyKeys {

		/**
		 * Lower-case constants serve as state helper keys by their enum name; managedStates holds
		 * the nested maps stored under disabledStates and renderedStates.
		 */
		justCreated, managedStates, disabledStates, renderedStates, disabled, disabledLocked, disabledSet,

		controllerRef,

		ctrlInitialized, containerRef, controllerListenerRef, inheritsController,

		groupIds,

		/**
		 * These two carry explicit camelCase names, so the state key matches the attribute name
		 * that value expressions are bound under.
		 */
		STYLE_CLASS("styleClass"),

		DISABLED_STYLE_CLASS("disabledStyleClass"), title;
		;

		private String stringRepresentation;

		private PropertyKeys(String string) {
			stringRepresentation = string;
		}

		private PropertyKeys() {
			this(null);
		}

		@Override
		public String toString() {
			// Falls back to the enum name for constants built with the no-argument constructor.
			return (null != stringRepresentation) ? stringRepresentation : super.toString();
		}

	};

	/**
	 * Each instance applies configured defaults, then subscribes itself so the Faces runtime
	 * delivers the events that processEvent dispatches.
	 */
	public AbstractBaseComponent() {
		super();
		applyDefaultAttributesValues();
		subscribeToPreRenderViewEvent();
		subscribeToPreRenderComponentEvent();
	}

	/**
	 * Only a component that is in the view and currently rendered, as resolved by isRendered,
	 * joins the group manager.
	 */
	protected void postAddToViewComponent() {
		if (isInView() && isRendered()) {
			// register to viewGroupManager
			registerToViewGroupManager();
		}
	}

	/**
	 * The client can append style classes
	 */
	public void setStyleClass(String newStyleClass) {
		// Setting appends rather than replaces: calling with "a" and then "b" stores "a b".
		// StateHelper.eval also returns the value of a styleClass expression when no local value
		// is stored.
		Object currentStyleClass = getStateHelper().eval(PropertyKeys.STYLE_CLASS.toString());
		if (currentStyleClass != null) {
			newStyleClass = currentStyleClass + " " + newStyleClass;
		}
		getStateHelper().put(PropertyKeys.STYLE_CLASS.toString(), newStyleClass);
	}

	/*
	 * Appends the style class given by an expression when it is not already
	 * part of the stored style classes.
	 */
	public String getStyleClass() {
		// Merges the stored classes with the expression's value. With "a b" stored, an expression
		// yielding "c" gives "a b c", while one yielding "b" leaves "a b"; containment is a plain
		// substring test. A blank stored value is replaced by the expression's value.
		String currentStyleClass = (String) getStateHelper().eval(PropertyKeys.STYLE_CLASS.toString());
		ValueExpression valueExpression = getValueExpression(PropertyKeys.STYLE_CLASS.toString());
		if (valueExpression != null) {
			String elStyleClass = (String) valueExpression.getValue(FacesContext.getCurrentInstance()
					.getELContext());
			if (StringUtils.isBlank(currentStyleClass) && elStyleClass != null) {
				currentStyleClass = elStyleClass;
			} else if (elStyleClass != null && !currentStyleClass.contains(elStyleClass)) {
				currentStyleClass = currentStyleClass + " " + elStyleClass;
			}
		}
		return currentStyleClass;
	}

	/**
	 * Appends in the same way as setStyleClass, so repeated calls accumulate classes separated by
	 * spaces.
	 */
	public void setDisabledStyleClass(String disabledStyleClass) {
		Object newDisabledStyleClass = getStateHelper().eval(PropertyKeys.DISABLED_STYLE_CLASS.toString());
		if (newDisabledStyleClass != null) {
			disabledStyleClass = newDisabledStyleClass + " " + disabledStyleClass;
		}
		getStateHelper().put(PropertyKeys.DISABLED_STYLE_CLASS.toString(), disabledStyleClass);
	}

	public String getDisabledStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.DISABLED_STYLE_CLASS.toString());
	}

	protected InjectControllerStrategy getInjectControllerStrategy() {
		return injectControllerStrategy;
	}

	public final void setInjectControllerStrategy(InjectControllerStrategy injectControllerStrategy) {
		this.injectControllerStrategy = injectControllerStrategy;
	}

	/**
	 * Despite its name, this also registers for post-add-to-view events.
	 */
	protected final void subscribeToPreRenderViewEvent() {
		SystemEventListenerHelper.registerForPreRenderViewEvent(this);
		SystemEventListenerHelper.registerForPostAddToViewEvent(this);
	}

	protected final void subscribeToPreRenderComponentEvent() {
		SystemEventListenerHelper.registerForPreRenderComponentEvent(this);
	}

	/**
	 * Acts only while the component has a parent and only for events whose source is the view
	 * root. Events from the component itself, which isListenerForSource also accepts, fall through
	 * without effect.
	 */
	@Override
	public void processEvent(SystemEvent systemEvent) throws AbortProcessingException {
		FacesContext context = FacesContext.getCurrentInstance();
		UIViewRoot viewRoot = context.getViewRoot();
		if (getParent() != null) {
			if ((systemEvent.getSource() == viewRoot) && (systemEvent instanceof PreRenderViewEvent)) {
				preRenderView();
			} else if ((systemEvent.getSource() == viewRoot)
					&& (systemEvent instanceof PreRenderComponentEvent)) {
				preRenderComponent();
			} else if ((systemEvent.getSource() == viewRoot) && (systemEvent instanceof PostAddToViewEvent)) {
				postAddToViewComponent();
			}
		}
	}

	/**
	 * justCreated defaults to true, so initialize runs once; clearing the flag in state keeps
	 * later passes from repeating it.
	 */
	protected void preRenderView() {
		if (getJustCreated()) {
			initialize();
			setJustCreated(false);
		}
	}

	protected void preRenderComponent() {
		initializeController();
	}

	/**
	 * Override to hook in rendered state handling.
	 */
	@Override
	public boolean isRendered() {
		// Resolution order: a "rendered" expression, then this client id's entry, then the last
		// value stored under the default key, and finally true when none of these gives a value.
		Boolean rendered = null;
		ValueExpression valueExpression = this.getValueExpression("rendered");
		if (valueExpression == null) {
			Map renderedStateMap = getRenderedStateMap();
			String clientId = this.getClientId();
			if (renderedStateMap.containsKey(clientId)) {
				rendered = (Boolean) renderedStateMap.get(clientId);
			} else {
				rendered = (Boolean) renderedStateMap.get(DEFAULT_RENDERED_KEY);
			}
		} else {
			// we could be more eager to compute the rendered attribute and
			// cache, as in MyFaces implementation
			rendered = (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
		}
		if (rendered == null) {
			return true;
		}
		return rendered.booleanValue();
	}

	/**
	 * Override to hook in rendered state handling.
	 * 
	 * @param rendered
	 */
	@Override
	public void setRendered(boolean rendered) {
		// Writes both the client id entry and the default key. While justCreated is still true,
		// the first call also locks the flag, so a value set before the first pre-render view pass
		// is not overwritten by later calls.
		if (!isRenderedLocked()) {
			Map renderedStateMap = getRenderedStateMap();
			String clientId = this.getClientId();
			renderedStateMap.put(clientId, rendered);
			renderedStateMap.put(DEFAULT_RENDERED_KEY, rendered);
			if (getJustCreated()) {
				setRenderedLocked(true);
			}
		}
	}

	/**
	 * Implementation helper to store the disabled state map.
	 * 
	 * @return
	 */
	protected final Map<String, Boolean> getDisabledStateMap() {
		// Creates the map lazily and stores it among the managed states, so later calls return the
		// map held in state.
		String propertyId = PropertyKeys.disabledStates.toString();
		Map states = getManagedStatesFor(propertyId);
		if (states == null) {
			states = initDisabledStates();
			saveManagedStatesFor(propertyId, states);
		}
		return states;
	}

	/**
	 * Implementation helper to store the rendered state map.
	 * 
	 * @return
	 */
	protected final Map<String, Boolean> getRenderedStateMap() {
		String propertyId = PropertyKeys.renderedStates.toString();
		Map states = getManagedStatesFor(propertyId);
		if (states == null) {
			states = initRenderedStates();
			saveManagedStatesFor(propertyId, states);
		}
		return states;
	}

	/**
	 * Returns null when no map is stored under propertyId; the typed getters above create one in
	 * that case.
	 */
	protected final Map getManagedStatesFor(String propertyId) {
		Map managedStates = getAllManagedStates();
		if (managedStates == null) {
			managedStates = initManagedStates();
		}
		Map states = (Map) managedStates.get(propertyId);
		return states;
	}

	/**
	 * Returns Map<String, Map> which maps attribute ids to states managed by
	 * client Id. For example, the disabledStates Map maps attribute ids (for
	 * disabled) to a Map that can contain entries clientId1 => false, clientId2
	 * => true.
	 * 
	 * @return
	 */
	protected final Map<String, Map> getAllManagedStates() {
		// Maps property ids such as disabledStates to their per-client-id maps. When none is
		// stored, initManagedStates creates an empty map and puts it in state, so callers always
		// receive a map.
		Map states = (Map) getStateHelper().get(PropertyKeys.managedStates.toString());
		if (states == null) {
			states = initManagedStates();
		}
		return states;
	}

	protected final void saveAllManagedStates(Map<String, Map> states) {
		getStateHelper().put(PropertyKeys.managedStates.toString(), states);
	}

	/**
	 * The outer map is put back after mutation so the state helper records the change.
	 */
	protected final void saveManagedStatesFor(String propertyId, Map states) {
		Map managedStates = getAllManagedStates();
		managedStates.put(propertyId, states);
		saveAllManagedStates(managedStates);
	}

	private final Map<String, Map> initManagedStates() {
		Map<String, Map> managedStates = new HashMap<String, Map>();
		getStateHelper().put(PropertyKeys.managedStates.toString(), managedStates);
		return managedStates;
	}

	private final Map<String, Boolean> initDisabledStates() {
		Map states = new HashMap();
		return states;
	}

	private final Map<String, Boolean> initRenderedStates() {
		Map states = new HashMap();
		return states;
	}

	@Override
	public void processDecodes(FacesContext context) {
		// The hook runs before the children decode, so subclasses can restore child state first.
		restoreDisabledStateForChildren();
		super.processDecodes(context);
	}

	protected void restoreDisabledStateForChildren() {
	}

	/**
	 * Constrain ViewRoot events
	 * 
	 * @param source
	 * @return
	 */
	public boolean isListenerForSource(Object source) {
		// Accepts events from this component or from any view root; processEvent narrows this
		// further to the current view root.
		if ((source == this) || (source instanceof UIViewRoot)) {
			return true;
		}
		return false;
	}

	protected final void applyDisabledValueOnChildren(UIComponent component) {
		// Walks direct facets and children only, overwriting each one's disabled attribute with
		// this component's resolved isDisabled value every time it runs.
		Iterator allChildren = component.getFacetsAndChildren();
		while (allChildren.hasNext()) {
			UIComponent kid = (UIComponent) allChildren.next();
			kid.getAttributes().put(Tags.Attributes.DISABLED.toString(), isDisabled());
		}
	}

	/**
	 * Applies the disabled value of this component on its facets and children.
	 * 
	 * @see #applyDisabledValueOnChildren(javax.faces.component.UIComponent)
	 */
	public void applyDisabledValueOnChildren() {
		applyDisabledValueOnChildren(this);
	};

	public String getTitle() {
		// Both the getter and the setter key on the enum constant itself rather than its string,
		// so the two must stay matched.
		return (String) getStateHelper().eval(PropertyKeys.title);
	}

	public void setTitle(String title) {
		getStateHelper().put(PropertyKeys.title, title);
	}

	public boolean isDisabled() {
		// Same resolution order as isRendered, except that the final default is false, not true.
		Boolean disabled = null;
		ValueExpression valueExpression = getValueExpression(PropertyKeys.disabled.toString());
		if (valueExpression == null) {
			Map disabledStateMap = getDisabledStateMap();
			String clientId = getClientId();
			if (disabledStateMap.containsKey(clientId)) {
				disabled = (Boolean) disabledStateMap.get(clientId);
			} else {
				disabled = (Boolean) disabledStateMap.get(DEFAULT_DISABLED_KEY);
			}
		} else {
			disabled = (Boolean) valueExpression.getValue(getFacesContext().getELContext());
		}
		if (disabled == null) {
			return false;
		}
		return disabled.booleanValue();
	}

	/**
	 * Besides the map entries, this marks disabledSet so callers can tell that a value was given
	 * explicitly.
	 */
	public void setDisabled(boolean disabled) {
		if (!isDisabledLocked()) {
			Map disabledStateMap = getDisabledStateMap();
			String clientId = getClientId();
			disabledStateMap.put(clientId, disabled);
			disabledStateMap.put(DEFAULT_DISABLED_KEY, disabled);
			setDisabledSet(true);
			if (getJustCreated()) {
				setDisabledLocked(true);
			}
		}
	}

	public void setDisabledLocked(boolean bln) {
		getStateHelper().put(PropertyKeys.disabledLocked.toString(), bln);
	}

	public boolean isDisabledLocked() {
		// An absent value counts as unlocked.
		return (Boolean) getStateHelper().eval(PropertyKeys.disabledLocked.toString(), Boolean.FALSE);
	}

	public void setDisabledSet(boolean bln) {
		getStateHelper().put(PropertyKeys.disabledSet.toString(), bln);
	}

	public boolean isDisabledSet() {
		Boolean bln = (Boolean) getStateHelper().eval(PropertyKeys.disabledSet.toString(), Boolean.FALSE);
		return (bln.booleanValue());
	}

	@Override
	public void setValueExpression(String name, ValueExpression binding) {
		// Binding an expression for rendered or disabled locks the flag, so setRendered or
		// setDisabled become no-ops and the getters read the expression instead.
		if ("rendered".equals(name)) {
			setRenderedLocked(true);
		} else if (PropertyKeys.disabled.toString().equals(name)) {
			setDisabledLocked(true);
		}
		super.setValueExpression(name, binding);
	}

	public void setRenderedLocked(boolean bln) {
		// Stored under a plain string key that is not part of PropertyKeys.
		getStateHelper().put("renderedLocked", bln);
	}

	public boolean isRenderedLocked() {
		return (Boolean) getStateHelper().eval("renderedLocked", false);
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		// Runs the subclass preparation hook, then pushes the disabled state down to the children,
		// and only then lets the renderer start.
		prepareEncode(context);
		applyDisabledValueOnChildren();
		super.encodeBegin(context);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		terminateEncode(context);
		super.encodeEnd(context);
	}

	/**
	 * Comme {@link UIComponent#encodeAll(FacesContext)}, sans les enfants d'un composant que encodeBegin a masque
	 * (l'autorisation de son affichage est demandee quand il applique son etat desactive a ses enfants).
	 */
	@Override
	public void encodeAll(FacesContext context) throws IOException {
		// A component that is not rendered emits nothing, not even encodeBegin or encodeEnd.
		if (!isRendered()) {
			return;
		}
		encodeBegin(context);
		// When the component renders its own children, encodeChildren runs without re-checking
		// isRendered; only the direct loop below honours the second check. encodeEnd runs in both
		// cases.
		if (getRendersChildren()) {
			encodeChildren(context);
		} else if (isRendered()) {
			for (UIComponent kid : getChildren()) {
				kid.encodeAll(context);
			}
		}
		encodeEnd(context);
	}

	protected void terminateEncode(FacesContext facesContext) {
	}

	@Override
	public void encodeChildren(FacesContext context) throws IOException {
		super.encodeChildren(context);
	}

	public Boolean getInheritsController() {
		// Defaults to false, so a component initializes its own controller unless told to inherit
		// one.
		return (Boolean) getStateHelper().eval(PropertyKeys.inheritsController.toString(), false);
	}

	@Override
	public void setInheritsController(Boolean inherited) {
		getStateHelper().put(PropertyKeys.inheritsController.toString(), inherited);
	}

	@Override
	public String getContainerRef() {
		return (String) getStateHelper().eval(PropertyKeys.containerRef.toString());
	}

	@Override
	public void setContainerRef(String ref) {
		getStateHelper().put(PropertyKeys.containerRef.toString(), ref);
	}

	@Override
	public String getControllerListenerRef() {
		return (String) getStateHelper().eval(PropertyKeys.controllerListenerRef.toString());
	}

	@Override
	public void setControllerListenerRef(String ref) {
		getStateHelper().put(PropertyKeys.controllerListenerRef.toString(), ref);
	}

	@Override
	public String getControllerRef() {
		return (String) getStateHelper().eval(PropertyKeys.controllerRef.toString());
	}

	@Override
	public void setControllerRef(String ref) {
		getStateHelper().put(PropertyKeys.controllerRef.toString(), ref);
	}

	public Boolean getJustCreated() {
		// Defaults to true until preRenderView clears it after initialize.
		return (Boolean) getStateHelper().eval(PropertyKeys.justCreated.toString(), true);
	}

	public void setJustCreated(Boolean created) {
		getStateHelper().put(PropertyKeys.justCreated.toString(), created);
	}

	public Boolean getControllerInitialized() {
		return (Boolean) getStateHelper().eval(PropertyKeys.ctrlInitialized.toString(), false);
	}

	public void setControllerInitialized(Boolean ctrlInitialized) {
		getStateHelper().put(PropertyKeys.ctrlInitialized.toString(), ctrlInitialized);
	}

	public void setGroupIds(String groupIds) {
		getStateHelper().put(PropertyKeys.groupIds.toString(), groupIds);
	}

	public String getGroupIds() {
		return (String) getStateHelper().eval(PropertyKeys.groupIds.toString());
	}

	@Override
	public List<String> getGroupListIds() {
		// Splits on single spaces: "a b" gives [a, b]. A null or blank value gives an empty list,
		// and the result cannot be modified.
		String groupIds = getGroupIds();
		if (null != groupIds && !groupIds.trim().isEmpty()) {
			return Collections.unmodifiableList(Arrays.asList(groupIds.split(" ")));
		} else {
			return Collections.<String> emptyList();
		}
	}

	// ----------------- HELPERS

	/**
	 * Resolves an expression, rather than evaluating it immediately. When the
	 * expression is reference just once in a lifecycle phase, it is better to
	 * use this method.
	 * 
	 * @param ref
	 * @return
	 */
	protected Object resolveRef(String ref) {
		// With a null base, the resolver treats ref as a top-level name, so ref must be a bare
		// identifier and not a #{...} expression.
		FacesContext fc = getFacesContext();
		ELContext elContext = fc.getELContext();
		ELResolver elResolver = fc.getApplication().getELResolver();
		return elResolver.getValue(elContext, null, ref);
	}

	protected void assertNotNull(Object object, String mesg) {
		if (object == null) {
			throw new IllegalStateException(mesg);
		}
	}

	protected void injectController() {
		LOGGER.debug("Inject controller for component {}", getId());
		injectControllerStrategy.inject(getFacesContext(), this);
	}

	/**
	 * The controller is injected before the disabled states are locked.
	 */
	protected void initialize() {
		LOGGER.debug("Initialize component {}", getId());
		injectController();
		initializeDisabledStates();
	}

	/**
	 * Locks the disabled state when it is given by an expression or by an
	 * explicit value.
	 */
	protected void initializeDisabledStates() {
		// StateHelper.get reads only a locally stored disabled value. Either an expression or such
		// a value locks the flag and marks it as set; with neither, the state is left unchanged.
		ValueExpression valueExpression = this.getValueExpression(PropertyKeys.disabled.toString());
		if (valueExpression != null) {
			setDisabledLocked(true);
			setDisabledSet(true);
		} else {
			Boolean disabled = (Boolean) getStateHelper().get(PropertyKeys.disabled.toString());
			if (disabled != null) {
				setDisabledLocked(true);
				setDisabledSet(true);
			}
		}
	}

	public void prepareEncode(FacesContext facesContext) {
		LOGGER.debug("Prepare encode for component {}", getId());
	}

	protected void applyDefaultAttributesValues() {
		LOGGER.debug("Apply default attributes for component {}", getId());
		// Reached from the constructor, so a missing configurator only leaves the component
		// without defaults instead of failing.
		if (familyConfigurator == null) {
			LOGGER.error("FamilyConfigurator not injected for this component : {}", getId());
		} else {
			familyConfigurator.applyDefaults(getFacesContext(), this);
		}
	}

	protected void registerToViewGroupManager() {
		viewGroupManager.registerComponent(this.getFacesContext().getViewRoot().getViewId(), this);
	}

	protected void applyExtendedAttributes(UIComponent wrappedComponent) {
		// Copies every attribute except those whose keys start with the com.sun.faces or
		// javax.faces prefixes.
		for (Map.Entry<String, Object> attribute : this.getAttributes().entrySet()) {
			if (!attribute.getKey().startsWith("com.sun.faces")
					&& !attribute.getKey().startsWith("javax.faces")) {
				wrappedComponent.getAttributes().put(attribute.getKey(), attribute.getValue());
			}
		}
	}

	/**
	 * Send a ControllerEvent to initialize the resolved controller.
	 */
	protected void sendInitializeEvent() throws IllegalStateException {
		// Any failure, including a reference that resolves to null and so fails at
		// processControllerEvent, is logged and rethrown as an IllegalStateException naming the
		// controller reference.
		try {
			LOGGER.trace("Send DO_INITIALIZE event to {}", getControllerRef());
			Controller businessController = getControllerInstance();
			ControllerEvent controllerEvent = new ControllerEvent(businessController,
					"do initialize", null);
			businessController.processControllerEvent(controllerEvent);
		} catch (Exception e) {
			String message = String.format("Unable to initialize controller %s cause %s",
					getControllerRef(), e.getMessage());
			LOGGER.error(message, e);
			throw new IllegalStateException(message, e);
		}
	}

	protected void prepareControllerInitialization() {
	}

	@Override
	public void initializeController() {
		LOGGER.debug("Initialize controller for component {}", getId());
		// The flag is set only after either branch completes, so an exception from
		// sendInitializeEvent leaves it false and a later pre-render pass tries again.
		if (getControllerInitialized()) {
			LOGGER.debug("No need for initialize because {} is already initialized", getControllerRef());
			return;
		}
		if (!getInheritsController()) {
			prepareControllerInitialization();
			sendInitializeEvent();
			terminateControllerInitialization();
		} else {
			LOGGER.debug("No need for initialize because {} is inherited", getControllerRef());
			inheritController();
		}
		setControllerInitialized(Boolean.TRUE);
	}

	/**
	 * Implementation providing a mean to assign the controllerKey by using a parent
	 * controllerKey. <br>
	 * To override, as in a panel.
	 */
	protected void inheritController() {
	}

	protected void terminateControllerInitialization() {
	}

	@Override
	public final String getFamily() {
		// Final, so every subclass reports this single family.
		return "orion";
	}

	public Controller getControllerInstance() {
		return (Controller) resolveRef(getControllerRef());
	}

	public Controller getContainerControllerInstance() {
		return (Controller) resolveRef(getContainerRef());
	}

	protected String getComponentTypeFromAnnotation(Class componentClass) {
		// get the component type using the annotation
		if (componentClass == null) {
			throw new IllegalArgumentException("componentClass is null");
		}
		FacesComponent componentAnnotation = (FacesComponent) componentClass.getAnnotation(FacesComponent.class);
		if (componentAnnotation == null) {
			throw new IllegalArgumentException("componentClass is not a Faces Component");
		}
		String componentType = componentAnnotation.value();
		return componentType;
	}

	protected String getRendererTypeFromAnnotation(Class rendererClass) {
		// get the renderer type using the annotation
		if (rendererClass == null) {
			throw new IllegalArgumentException("rendererClass is null");
		}
		FacesRenderer rendererAnnotation = (FacesRenderer) rendererClass.getAnnotation(FacesRenderer.class);
		if (rendererAnnotation == null) {
			throw new IllegalArgumentException("rendererClass is not a Renderer");
		}
		String componentType = rendererAnnotation.rendererType();
		return componentType;
	}

	/**
	 * Allows to find a child by its id (suffix only) in order to use it during
	 * the processing. Can be used to access components or to extract metadatas
	 * about them.
	 * 
	 * @param childIdSuffix
	 *            the simple id (i.e. not fully qualified) of the expected
	 *            component
	 * @return the found node or null if none
	 */
	protected final UIComponent findChild(String childIdSuffix) {
		// Scans direct children only and returns the first whose id ends with the suffix, so with
		// "name", a child "firstname" earlier in order would also match.
		if (this.getChildCount() > 0) {
			for (Iterator it = this.getChildren().iterator(); it.hasNext();) {
				UIComponent currentChild = (UIComponent) it.next();
				String currentChildId = currentChild.getId();
				if (null != currentChildId && currentChildId.endsWith(childIdSuffix)) {
					return currentChild;
				}
			}
		}
		return null;
	}

	/**
	 * Wrapper around {@link #findParentComponentOfType(javax.faces.component.UIComponent, java.lang.Class)}
	 * for easier use
	 * 
	 * @param <T>
	 * @param type
	 * @return
	 */
	protected final <T> T findParentComponentOfType(Class<T> type) {
		return findParentComponentOfType(this, type);
	}

	/**
	 * Permits to browse the current composite component node hierarchy to find a
	 * parent element with the appropriate type. The main goal is to look for a
	 * specific element (typically a composite component) which has to be found by
	 * one of its children.
	 * 
	 * @param <T>
	 *            the expected type to be searched
	 * @param from
	 *            the source node to try (first step of the research)
	 * @param type
	 *            the expected type to be searched
	 * @return the found object or null if none has been found
	 */
	private <T> T findParentComponentOfType(UIComponent from, Class<T> type) {
		// The search starts at from itself, so a component of the requested type is returned
		// before any ancestor is checked.
		if (from == null) {
			return null;
		}
		if (type.isInstance(from)) {
			return type.cast(from);
		}
		return findParentComponentOfType(from.getParent(), type);
	}

	protected UIComponent createComponent(Class componentClass) {
		Application app = getFacesContext().getApplication();
		// Without a renderer type, the application applies the component type's default renderer.
		UIComponent createdComponent = app.createComponent(getComponentTypeFromAnnotation(componentClass));
		return createdComponent;
	}

	protected UIComponent createComponent(Class componentClass, Class rendererClass) {
		Application app = getFacesContext().getApplication();
		UIComponent createdComponent = app.createComponent(getFacesContext(),
				getComponentTypeFromAnnotation(componentClass), getRendererTypeFromAnnotation(rendererClass));
		return createdComponent;
	}

	protected UIComponent createComponent(Class componentClass, String rendererType) {
		Application app = getFacesContext().getApplication();
		UIComponent createdComponent = app.createComponent(getFacesContext(),
				getComponentTypeFromAnnotation(componentClass), rendererType);
		return createdComponent;
	}

	/**
	 * Uses the given types as they are, with no annotation lookup.
	 */
	protected UIComponent createComponent(String componentType, String rendererType) {
		Application app = getFacesContext().getApplication();
		UIComponent createdComponent = app.createComponent(getFacesContext(), componentType, rendererType);
		return createdComponent;
	}
}
