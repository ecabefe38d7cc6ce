/*
 * Wires a component that holds controller references to its controller, its optional listener and
 * its optional container. inject settles three refs in order: the controller ref, taken from the
 * component or inherited from the nearest ancestor with a "controllerRef" attribute, then the
 * listener ref, then the container ref. Each resolved ref is written back onto the component. When
 * a listener or container ref is present, both beans are looked up through the application EL
 * resolver and linked. A ref that is given but resolves to null raises IllegalStateException.
 */
package fr.quanenix.agriculture.orion.view.faces.core.impl;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.view.faces.core.ControllerRefHolder;
import fr.quanenix.agriculture.orion.view.faces.core.InjectControllerStrategy;
import fr.quanenix.agriculture.orion.view.faces.core.TransparentContainerComponent;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class InjectControllerStrategyImpl implements InjectControllerStrategy {

    /**
     * {@inheritDoc}
     */
    @Override
    public void inject(FacesContext facesContext, UIComponent uiComponent) {

        // The casts below rely on this check, so any other component fails here with
        // IllegalStateException.
        if (!(uiComponent instanceof ControllerRefHolder)) {
            throw new IllegalStateException("Component does not implements ControllerRefHolder");
        }
        // do Controller injection
        ControllerRefHolder controllerRefHolder = (ControllerRefHolder) uiComponent;

        // Must run first: both registration steps read the controller ref back from the holder,
        // and the container step compares its inherited ref against it.
        String controllerResolvedRef = resolveControllerRef(facesContext, uiComponent);
        controllerRefHolder.setControllerRef(controllerResolvedRef);

        // do ControllerListener injection
        String controllerListenerResolvedRef = resolveControllerListenerRef(facesContext, uiComponent);
        controllerRefHolder.setControllerListenerRef(controllerListenerResolvedRef);

        // Reads the ref back from the holder, so what is registered is what the component now
        // stores.
        String controllerListenerRef = controllerRefHolder.getControllerListenerRef();
        if (controllerListenerRef != null && !"".equals(controllerListenerRef)) {
            Controller controller = (Controller) resolveRef(facesContext, controllerRefHolder.getControllerRef());
            ControllerListener controllerListener = (ControllerListener) resolveRef(facesContext, controllerRefHolder.getControllerListenerRef());
            registerControllerListener(controller, controllerListener);
        }

        // do container injection
        String containerRef = resolveContainerRef(facesContext, uiComponent);
        controllerRefHolder.setContainerRef(containerRef);

        containerRef = controllerRefHolder.getContainerRef();
        // A null or empty ref means no container, and nothing is registered.
        if (containerRef != null && !"".equals(containerRef)) {
            Controller controller = (Controller) resolveRef(facesContext, controllerRefHolder.getControllerRef());
            Controller container = (Controller) resolveRef(facesContext, controllerRefHolder.getContainerRef());
            registerControllerToContainer(controller, container);
        }

    }

    /**
     * container must be a controller container.
     * 
     * @param controller
     * @param container
     */
    protected void registerControllerToContainer(Controller controller, Controller container) {
        // The container bean has already been cast to Controller, and the controller is added as a
        // child.
        container.addController(controller);
    }

    /**
     * register the controller listener on the controller
     * 
     * @param controller
     * @param controllerListener
     */
    protected void registerControllerListener(Controller controller, ControllerListener controllerListener) {
        controller.addControllerListener(controllerListener);
    }

    /**
     * Walks upward and skips transparent containers even when they carry a ref. The first other
     * ancestor with a non-null "controllerRef" attribute wins, and reaching the root returns null.
     * Example: component, then transparent panel, then form with controllerRef "ctl" yields "ctl".
     */
    protected String resolveControllerRefInParents(UIComponent parent) {

        if (parent == null) {
            return null;
        }

        if (parent instanceof TransparentContainerComponent) {
            return resolveControllerRefInParents(parent.getParent());
        }

        // in the case of ControllerAware parent it is
        // possible than is not the good controller

        String parentControllerRef = (String) parent.getAttributes().get(
                "controllerRef");
        if (parentControllerRef == null) {
            return resolveControllerRefInParents(parent.getParent());
        } else {
            return parentControllerRef;
        }
    }

    /**
     * Uses a null base, so the ref is looked up by the resolver as a top-level name, such as a
     * bean name, rather than parsed as an expression.
     */
    protected Object resolveRef(FacesContext facesContext, String ref) {
        ELContext elContext = facesContext.getELContext();
        ELResolver elResolver = facesContext.getApplication().getELResolver();
        return elResolver.getValue(elContext, null, ref);
    }

    protected String resolveControllerRef(FacesContext facesContext, UIComponent uiComponent) {
        ControllerRefHolder controllerRefHolder = (ControllerRefHolder) uiComponent;

        String ref = controllerRefHolder.getControllerRef();
        // Reset to false on every call and set to true only when the ref comes from an ancestor.
        controllerRefHolder.setInheritsController(Boolean.FALSE);

        Object bean = null;
        // An explicit ref must resolve to a bean; otherwise injection stops with an exception.
        if (ref != null && !"".equals(ref)) {
            bean = resolveRef(facesContext, ref);
            if (bean == null) {
                throw new IllegalStateException("Controller ref <" + ref + "> is missing");
            }
            return ref;
        } else {
            // controllerRef is not specified: looks for nearest controller (in the parent hierarchy)

            String parentControllerRef = resolveControllerRefInParents(uiComponent.getParent());
            // Having no ref on the component or on any ancestor is an error that names the
            // component id.
            if (parentControllerRef == null) {
                throw new IllegalStateException(
                        "Can not found controller for component " + uiComponent.getId());
            }
            controllerRefHolder.setInheritsController(Boolean.TRUE);

            return parentControllerRef;
        }

    }

    /**
     * Controller listener could be null.
     * 
     * @param facesContext
     * @param uiComponent
     * @return
     */
    protected String resolveControllerListenerRef(FacesContext facesContext, UIComponent uiComponent) {
        ControllerRefHolder controllerRefHolder = (ControllerRefHolder) uiComponent;

        String ref = controllerRefHolder.getControllerListenerRef();

        // The listener is optional: with no ref, this returns null and no listener is registered.
        if (ref != null && !"".equals(ref)) {
            Object bean = resolveRef(facesContext, ref);
            if (bean == null) {
                throw new IllegalStateException("Controller listener ref <" + ref + "> is missing");
            }
            return ref;
        }

        return null;
    }

    @Override
    public String resolveContainerRef(FacesContext facesContext, UIComponent uiComponent) {
        ControllerRefHolder controllerRefHolder = (ControllerRefHolder) uiComponent;

        // the containerRef
        String ref = controllerRefHolder.getContainerRef();

        if (ref != null && !"".equals(ref)) {
            Object bean = resolveRef(facesContext, ref);
            if (bean == null) {
                throw new IllegalStateException("Container ref <" + ref + "> is missing");
            }
            return ref;
        }

        // if not containerRef is specified,
        // we looks for nearest controller (in the parent hierarchy)

        // note that the nearest controller is not necessary
        // the container controller.
        String containerRef = resolveControllerRefInParents(uiComponent.getParent());
        // inject has already stored the resolved controller ref, so when the nearest ancestor's
        // ref equals it, as with an inherited controller, the component gets no container.
        if (containerRef != null && !containerRef.equals(controllerRefHolder.getControllerRef())) {
            // the containerRef and the controllerRef can be the same
            return containerRef;
        }

        return null; // none container found
    }

}
