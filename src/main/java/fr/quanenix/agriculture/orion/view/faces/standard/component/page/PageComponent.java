package fr.quanenix.agriculture.orion.view.faces.standard.component.page;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.PageController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.view.LabelProvider;
import fr.quanenix.agriculture.orion.view.PageView;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page component. Registers a session scoped PageController in the Kernel for the current view if none exists yet.
 */
@FacesComponent(value = "orion.component.Page")
public class PageComponent extends AbstractBaseComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(PageComponent.class);

    @Inject
    ApplicationSession applicationSession;

    @Inject
    Kernel kernel;

    protected enum PropertyKeys {
        label, shortLabel, labelProviderRef
    }

    /**
     * Builds the controller reference from the view id: ".xhtml" and "/" are removed, "." becomes "-".
     */
    protected final String buildPageControllerRef() {
        String pageName = getFacesContext().getViewRoot().getViewId();
        // TODO: fix this very very dirty hack
        pageName = pageName.replace(".xhtml", "");
        pageName = pageName.replace("/", "").replace(".", "-");
        return pageName;
    }

    /**
     * Label used as PageView label
     */
    public String getLabel() {
        return (String) getStateHelper().eval(PropertyKeys.label);
    }

    public void setLabel(String label) {
        getStateHelper().put(PropertyKeys.label, label);
    }

    /**
     * Reference to a {@link LabelProvider} to resolve label resolution at runtime. This might be very important for Pages which
     * need to dynamically generate their label according to their internal states.
     * 
     * As this is a reference, you have to create somewhere this reference.
     */
    public String getLabelProviderRef() {
        return (String) getStateHelper().eval(PropertyKeys.labelProviderRef);
    }

    public void setLabelProviderRef(String labelProviderRef) {
        getStateHelper().put(PropertyKeys.labelProviderRef, labelProviderRef);
    }

    /**
     * Short label used as PageView short label.
     * 
     * @see PageView
     */
    public String getShortLabel() {
        return (String) getStateHelper().eval(PropertyKeys.shortLabel);
    }

    public void setShortLabel(String shortLabel) {
        getStateHelper().put(PropertyKeys.shortLabel, shortLabel);
    }

    public void setApplicationSession(ApplicationSession applicationSession) {
        this.applicationSession = applicationSession;
    }

    public ApplicationSession getApplicationSession() {
        return applicationSession;
    }

    @Override
    protected void prepareControllerInitialization() {
        resolvePageLabels();
        resolvePagePath();
    }

    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        // State is saved only after this component and its children have been encoded, so the
        // saved state reflects the rendered page.
        super.encodeEnd(context);
        saveCurrentState();
        // once the state is saved, the page has been rendered and the transition can be "terminated"
        updateLastTransition();
    }

    /**
     * Save the current state of this page.
     * 
     */
    protected void saveCurrentState() {
        // Any failure, including a missing or wrongly typed controller, is rethrown unchecked, so
        // encodeEnd aborts rather than rendering on silently.
        try {
            Controller controller = getControllerInstance();
            // The event carries no payload; the controller acts on the event name alone.
            ControllerEvent controllerEvent = new ControllerEvent(controller, "SAVE_CURRENT_STATE", null);
            controller.processControllerEvent(controllerEvent);
        } catch (Exception ex) {
            throw new IllegalStateException("Can not save current state", ex);
        }
    }

    /**
     * Update last transition.
     * 
     */
    protected void updateLastTransition() {
        // Runs only after saveCurrentState() succeeded, because encodeEnd calls it second and a
        // save failure throws first.
        try {
            Controller controller = getControllerInstance();
            ControllerEvent controllerEvent = new ControllerEvent(controller, "UPDATE_LAST_TRANSITION", null);
            controller.processControllerEvent(controllerEvent);
        } catch (Exception ex) {
            throw new IllegalStateException("Can not update last transition", ex);
        }
    }

    /**
     * Resolve page's label and short label, and also labelProvider reference. This method is called by
     * {@link #prepareControllerInitialization()}. This method sets up {@link PageView#setLabel(String)}.
     * 
     * If this is needed, this method might be overrided by sub classes.
     * 
     * @see #prepareControllerInitialization()
     * @see LabelProvider
     */
    protected void resolvePageLabels() {
        // Requires injectController() to have bound a PageController; any other controller type
        // fails here with a ClassCastException.
        PageController pageController = (PageController) getControllerInstance();
        PageView pageView = (PageView) pageController.getView();
        assertNotNull(pageView, "Page view should not be null");

        // resolve labels
        String label = getLabel();
        String shortLabel = getShortLabel();

        // Labels are always written, even when null, so an unset attribute clears any label the
        // view held before.
        pageView.setLabel(label);
        pageView.setShortLabel(shortLabel);

        LOGGER.debug(String.format("label is %s, shortLabel is %s", label, shortLabel));

        // resolve LabelProvider ref
        String labelProviderRef = getLabelProviderRef();
        // The provider is optional. When set, the resolved object must be a LabelProvider, and it
        // is bound to this page's controller so it can compute labels from controller state.
        if (labelProviderRef != null) {
            LabelProvider labelProvider = (LabelProvider) resolveRef(labelProviderRef);
            pageView.setLabelProvider(labelProvider);
            labelProvider.setController(pageController);
            LOGGER.debug("Using LabelProvider ref is " + labelProviderRef);
        }
    }

    /**
     * Resolve page's path. This method is called by {@link #prepareControllerInitialization()}. This method sets up
     * {@link PageView#setPagePath(String)} with the view id.
     * 
     * This method might be override by sub classes.
     * 
     * @see #prepareControllerInitialization()
     */
    protected void resolvePagePath() {
        PageController pageController = (PageController) getControllerInstance();
        PageView pageView = (PageView) pageController.getView();
        // The raw view id is stored, not the reduced controller ref name.
        String path = getFacesContext().getViewRoot().getViewId();
        pageView.setPagePath(path);
        LOGGER.debug(String.format("PageControler is %s , set page path to %s", pageController.getName(), path));
    }

    @Override
    protected void injectController() {
        // see if the controller is already there
        String pageControllerRefName = buildPageControllerRef();
        // The controller is registered at most once per ref name; later renders of the same view
        // reuse the existing session-scoped bean.
        if (kernel.containsBean(pageControllerRefName)) {
            LOGGER.trace("Kernel already contains PageController " + pageControllerRefName);
        } else {
            // create the bean
            BeanDefinition beanDefinition = kernel.createBeanDefinition("fr.quanenix.agriculture.orion.controller.PageController",
                    "fr.quanenix.agriculture.orion.controller.PageController", "session");
            // add it to the kernel
            kernel.registerBean(pageControllerRefName, beanDefinition);
        }
        // Inject it into the current component
        setControllerRef(pageControllerRefName);
        // The ref is always set, whether the bean already existed or was just registered, before
        // the inherited injection runs.
        super.injectController();
    }

    protected final void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }
}
