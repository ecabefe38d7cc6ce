/*
 * Control component that leaves its rendered and disabled decision to a security aspect and
 * resolves label targets by searching its own subtree. A static join point for
 * computeRenderedAndDisabledState is built once when the class loads, and each state computation
 * hands it, with this instance, to the aspect. The 'for' value comes from the first non-control
 * ForProvider found depth-first among facets and children.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property;

import fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import java.util.Iterator;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Representant d'un composant de controle.
 */
@FacesComponent(value = "orion.component.Control")
public class ControlComponent extends AbstractBaseComponent implements ForProvider {
    /**
     * Set by the static initializer, so it exists before any instance computes its state.
     */
    private static JoinPoint.StaticPart computeStateJoinPoint;

    static {
        initStaticJoinPoints();
    }

    /**
     * Delegates the rendered/disabled authorization to the security aspect.
     */
    @Override
    public void computeRenderedAndDisabledState() {
        // This instance is passed both as the executing object and as the target of the join
        // point.
        JoinPoint point = Factory.makeJP(computeStateJoinPoint, this, this);
        RenderableAndDisableableAspect.aspectOf().beforeAuthorizeDisableable(point);
    }

    @Override
    public String getForValue() {
        final ForProvider forProvider = getForComponent();
        if (forProvider == null) {
            return null;
        }
        return forProvider.getForValue();
    }

    @Override
    public ForProvider getForComponent() {
        return findForComponent(this);
    }

    protected final ForProvider findForComponent(final UIComponent uiComponent) {
        if (uiComponent == null) {
            return null;
        }
        // A non-control provider ends this branch and answers with its own getForComponent.
        // Controls, this one included, are searched through their facets and children. A null
        // answer makes the loop move on to the next sibling.
        if (uiComponent instanceof ForProvider && !(uiComponent instanceof ControlComponent)) {
            final ForProvider forProvider = (ForProvider) uiComponent;
            return forProvider.getForComponent();
        }
        final Iterator facetsAndChildren = uiComponent.getFacetsAndChildren();
        for (; facetsAndChildren.hasNext();) {
            final UIComponent child = (UIComponent) facetsAndChildren.next();
            final ForProvider childForValue = findForComponent(child);
            if (childForValue != null) {
                return childForValue;
            }
        }
        return null;
    }

    private static void initStaticJoinPoints() {
        // Describes a method-execution join point for computeRenderedAndDisabledState on this
        // class with a void return.
        Factory factory = new Factory("ControlComponent.java", ControlComponent.class);
        computeStateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "computeRenderedAndDisabledState",
                "fr.quanenix.agriculture.orion.view.faces.standard.component.property.ControlComponent", "", "", "", "void"),
                16);
    }
}
