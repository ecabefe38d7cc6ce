/*
 * Resolves top-level EL names to beans held by the o2 Kernel, reporting them as resolved, typed by
 * the kernel and read-only. While the kernel field is null, every lookup falls through to the
 * other resolvers in the chain. convertToType also keeps null as null for String targets during
 * model update.
 */
package fr.quanenix.agriculture.orion.view.faces.core;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EL resolver for beans defined in the o2 Kernel. The kernel field is injected
 * through the woven {@link Inject} aspect.
 */
public class KernelELResolver extends ELResolver {

	private static final Logger LOGGER = LoggerFactory.getLogger(KernelELResolver.class);

	@Inject
	Kernel kernel;

	@Override
	public Object getValue(ELContext elContext, Object base, Object property) throws ELException {
		// Only top-level identifiers such as #{beanName} are handled. With a non-null base, the
		// call returns null without marking the property resolved, so the next resolver tries.
		if (base == null && kernel != null) {
			String beanName = property.toString();
			if (kernel.containsBean(beanName)) {
				// Marking the property resolved stops later resolvers in the EL chain from
				// handling the same name.
				elContext.setPropertyResolved(true);
				Object bean = kernel.getBean(beanName);
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Successfully resolved variable {0} in Kernel", beanName);
				}
				return bean;
			}
		}
		return null;
	}

	@Override
	public Class<?> getType(ELContext elContext, Object base, Object property) throws ELException {
		if (base == null && kernel != null) {
			String beanName = property.toString();
			if (kernel.containsBean(beanName)) {
				elContext.setPropertyResolved(true);
				// Uses the same lookup as getValue, but the type comes from the kernel rather than
				// from the bean instance.
				return kernel.getBeanType(beanName);
			}
		}
		return null;
	}

	@Override
	public void setValue(ELContext elContext, Object base, Object property, Object value) throws ELException {
		if (base == null && kernel != null) {
			String beanName = property.toString();
			if (kernel.containsBean(beanName)) {
				// A kernel bean name is never writable. Other names fall through silently so
				// another resolver can set them.
				throw new PropertyNotWritableException("Variable '" + beanName + "' refers to a Kernel bean which by definition is not writable");
			}
		}
	}

    @Override
    public boolean isReadOnly(ELContext elContext, Object base, Object property) throws ELException {
        if (base == null && kernel != null) {
            String beanName = property.toString();
            if (kernel.containsBean(beanName)) {
                // Consistent with setValue: a name is read-only exactly when the kernel contains
                // it.
                return true;
            }
        }
        return false;
    }

    /**
     * A la mise à jour du modèle, une valeur nulle reste nulle pour une propriété String : l'EL 3.0 la convertirait en
     * chaîne vide (celle d'un champ vidé que emptyStringIsNull a convertie en null).
     */
    @Override
    public Object convertToType(ELContext elContext, Object value, Class<?> type) {
        if (value == null && String.class.equals(type)
                && FacesContext.getCurrentInstance().getCurrentPhaseId() == PhaseId.UPDATE_MODEL_VALUES) {
            // Setting propertyResolved while returning the null value makes EL keep null. In other
            // phases or for other types, the chain converts as usual.
            elContext.setPropertyResolved(true);
        }
        return value;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext elContext, Object base) {
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext elContext, Object base) {
        // Object is the common type because top-level names may map to beans of any class.
        return Object.class;
    }

    public Kernel getKernel() {
        return kernel;
    }

    /**
     * Replaces the injected kernel. Passing null makes every resolution method fall through.
     */
    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }
}
