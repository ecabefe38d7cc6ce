/*
 * Copies and fills JavaBean properties by reflection. setObjectPropertiesFromStack sets each
 * property of a target to an object of the property's type that BusinessContext.findObjectInStack
 * locates in a stack. cloneObject builds a new instance property by property, recursing into
 * non-Set collections and then using that stack fill so that each cloned element refers to the new
 * parent. convertValue wraps Business values in a Parameter or converts others to the named
 * property's type. The four-argument setObjectProperty converts a string through a
 * ConverterChooser before calling the setter.
 */
package fr.quanenix.agriculture.orion.helper;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.Persistent;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.util.ConverterChooser;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebBeanHelper extends BeanHelper {

    private final static Logger LOGGER = LoggerFactory.getLogger(WebBeanHelper.class);

    /**
     * Sets the properties of the pojo from the values of matching type found in the stack.
     * For persistent objects, identifier and rules are left untouched.
     *
     * @param stack
     * @param pojo
     */
    public static void setObjectPropertiesFromStack(Stack stack, Object pojo) {
        PropertyDescriptor[] descriptors = getPropertyDescriptors(
            pojo.getClass());
        for (int p = 0; p < descriptors.length; p++) {
            PropertyDescriptor descriptor = descriptors[p];
            // The lookup uses the property's declared type; a null result means no stack entry
            // matched, and the property keeps its current value.
            Object variable = BusinessContext.findObjectInStack(stack,
                descriptor.getPropertyType());
            if (variable != null) {
                if (pojo instanceof Persistent) {
                    // The names are compared exactly, so a persistent target keeps its own
                    // identifier and rules even when the stack holds objects of those types.
                    if (!descriptor.getName().equals("identifier") && !descriptor.getName().equals("rules")) {
                        setObjectProperty(pojo, descriptor.getName(), variable);
                    }
                } else {
                    setObjectProperty(pojo, descriptor.getName(), variable);
                }
            }
        }
    }

    /**
     * Return a new object with same properties as object in parameter.
     *
     * @param objectToCopy
     */
    @Transactional
    public Object cloneObject(Object objectToCopy) {
        Object newObject = null;
        try {
            // This needs an accessible no-argument constructor; without one, the
            // InstantiationException handler below logs a hint and wraps the error.
            newObject = objectToCopy.getClass().newInstance();
            PropertyDescriptor[] descriptors = getPropertyDescriptors(objectToCopy.getClass());
            PropertyDescriptor identifierDescriptor = getIdentifierDescriptor(objectToCopy);

            for (int p = 0; p < descriptors.length; p++) {
                PropertyDescriptor descriptor = descriptors[p];

                Object propertyValue = descriptor.getReadMethod().invoke(objectToCopy);
                // Business values are shared by reference rather than copied, so the clone points
                // at the same related objects as the source.
                if (propertyValue instanceof Business) {
                    descriptor.getWriteMethod().invoke(newObject, propertyValue);
                } else if (propertyValue instanceof Collection && !(propertyValue instanceof Set)) {
                    // Clone collection
                    Iterator it = ((Collection) propertyValue).iterator();
                    // Every non-Set collection is rebuilt as an ArrayList in iteration order, so
                    // the setter must accept that type.
                    Collection newCollection = new ArrayList();
                    while (it.hasNext()) {
                        Object next = it.next();
                        // Each element is cloned recursively. A stack holding only the new parent
                        // then fills the copy's properties whose type matches the parent, so those
                        // references point at the clone instead of the original.
                        Object copiedObject = cloneObject(next);
                        Stack stack = new Stack();
                        stack.push(newObject);
                        setObjectPropertiesFromStack(stack, copiedObject);
                        newCollection.add(copiedObject);
                    }
                    // Set-valued properties take the empty branch below and are never written, so
                    // the clone keeps whatever value its constructor gave them.
                    descriptor.getWriteMethod().invoke(newObject, newCollection);
                } else if (propertyValue instanceof Set) {
                    // Not copied
                } else if (!descriptor.getName().equals("identifier")
                    && !descriptor.getName().equals("class")
                    && !descriptor.getName().equals("transient")
                    && (identifierDescriptor == null || !identifierDescriptor.getName().equals(descriptor.getName()))
                    && (descriptor.getName().indexOf("Version") == -1 || descriptor.getName().equals("version"))) {
                    // Clone property
                    Object variable = deepCopy(propertyValue);
                    // This branch runs only for names other than identifier, class, transient and
                    // the identifier descriptor's name, and only if the name lacks "Version" or
                    // equals "version". For example, "dataVersion" is skipped and "version" is
                    // deep-copied.
                    Method writeMethod = descriptor.getWriteMethod();
                    if (writeMethod == null) {
                        throw new OrionRuntimeException("La propri\u00e9t\u00e9 " + descriptor.getName() + " de la classe "
                            + objectToCopy.getClass().getName() + " ne poss\u00e8de de m\u00e9thode set !");
                    }
                    writeMethod.invoke(newObject, variable);
                }
            }
        } catch (InstantiationException e) {
            LOGGER.error(e.getMessage(), e);
            LOGGER.error("Empty constructor needed ?");
            throw new OrionRuntimeException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LOGGER.error(e.getMessage(), e);
            throw new OrionRuntimeException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            LOGGER.error(e.getMessage(), e);
            throw new OrionRuntimeException(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            LOGGER.error(e.getMessage(), e);
            throw new OrionRuntimeException(e.getMessage(), e);
        } catch (OrionRuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new OrionRuntimeException(e.getMessage(), e);
        }

        return newObject;
    }

    /**
     * A Business value is wrapped in a Parameter whatever pname is. Any other value is converted
     * to the type of property pname through the two-argument overload. If businessClazz has no
     * such property, the value is returned unchanged.
     */
    public static Object convertValue(Class businessClazz, String pname, Object value) {
        Object theValue = value;
        if (value instanceof Business) {
            theValue = new Parameter(value);
        } else {
            PropertyDescriptor descriptor = getPropertyDescriptor(businessClazz, pname);
            if (descriptor != null) {
                Class propertyType = descriptor.getPropertyType();
                theValue = convertValue(propertyType, value);
            }
        }
        return theValue;
    }

    public static void setObjectProperty(Object pojo, String name, String value, ConverterChooser converterChooser) {
        try {
            // The descriptor is built on each call and needs a matching getter and setter for the
            // name; otherwise it throws IntrospectionException.
            PropertyDescriptor descriptor = new PropertyDescriptor(name, pojo.getClass());
            Class propertyType = descriptor.getPropertyType();
            Object theValue = converterChooser.getAsObject(value, propertyType);
            Method writeMethod = descriptor.getWriteMethod();
            writeMethod.invoke(pojo, theValue);
        } catch (IntrospectionException e) {
            // Introspection, access and invocation failures are logged only at debug level and
            // swallowed, so the pojo is silently left unchanged.
            LOGGER.debug(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            LOGGER.debug(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LOGGER.debug(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            LOGGER.debug(e.getMessage(), e);
        }
    }
}
