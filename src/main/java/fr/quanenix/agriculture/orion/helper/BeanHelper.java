package fr.quanenix.agriculture.orion.helper;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.SerializationUtils;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;

/**
 * Acces aux proprietes des beans
 */
public class BeanHelper {

    /** Propriete portant l'identifiant compose d'une entite */
    private static final String COMPOSITE_ID = "compositeId";

    /** Propriete portant l'identifiant simple d'une entite */
    private static final String ID = "id";

    /**
     * Protected rather than private so that WebBeanHelper can extend this class and call its
     * static helpers without a prefix.
     */
    protected BeanHelper() {
    }

    /**
     * The Introspector also reports the read-only "class" property that comes from getClass(). An
     * IntrospectionException is rethrown unchecked.
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Class clazz) {
        try {
            return Introspector.getBeanInfo(clazz).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new OrionRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @return la propriete nommee de la classe, null si elle n'existe pas
     */
    public static PropertyDescriptor getPropertyDescriptor(Class clazz, String propertyName) {
        // Matching is exact and case-sensitive on the bean property name. Only top-level
        // properties are searched; a nested path such as "a.b" is not.
        for (PropertyDescriptor descriptor : getPropertyDescriptors(clazz)) {
            if (descriptor.getName().equals(propertyName)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * @return la propriete de la classe pouvant recevoir une valeur du type donne (du type exact
     *         d'abord), null s'il n'y en a pas
     */
    public static PropertyDescriptor getPropertyDescriptor(Class clazz, Class propertyType) {
        PropertyDescriptor assignable = null;
        for (PropertyDescriptor descriptor : getPropertyDescriptors(clazz)) {
            Class type = descriptor.getPropertyType();
            // Skips properties whose type would match almost anything: indexed-only properties
            // (null type), Object-typed ones and getClass().
            if (type == null || type == Object.class || "class".equals(descriptor.getName())) {
                continue;
            }
            // An exact type match wins even when an assignable property was found earlier.
            if (type == propertyType) {
                return descriptor;
            }
            // Otherwise the first property, in descriptor order, whose type is a supertype of the
            // requested one is kept. For example, a Number property can receive an Integer.
            if (assignable == null && type.isAssignableFrom(propertyType)) {
                assignable = descriptor;
            }
        }
        return assignable;
    }

    /**
     * @return la valeur de la propriete (chemin imbrique a.b.c accepte)
     */
    public static Object getPropertyValue(Object bean, String propertyName) {
        try {
            // Uses no type conversion. A missing property, or a null value partway along the path,
            // ends in an OrionRuntimeException.
            return PropertyUtils.getProperty(bean, propertyName);
        } catch (Exception e) {
            throw new OrionRuntimeException(e.getMessage(), e);
        }
    }

    public static void setObjectProperty(Object bean, String propertyName, Object value) {
        try {
            PropertyUtils.setProperty(bean, propertyName, value);
        } catch (Exception e) {
            throw new OrionRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Convertit une valeur dans le type demande ; une valeur sans conversion connue vers ce type
     * est rendue telle quelle.
     */
    public static Object convertValue(Class type, Object value) {
        // The value is converted through its toString() only when a converter is registered for
        // the target type. For example, value 12L with type Integer goes through "12" and gives
        // 12.
        if (value == null || type.isInstance(value) || ConvertUtils.lookup(type) == null) {
            return value;
        }
        return ConvertUtils.convert(value.toString(), type);
    }

    /**
     * @return la propriete identifiant du bean (identifiant compose ou simple), null s'il n'en a pas
     */
    public static PropertyDescriptor getIdentifierDescriptor(Object bean) {
        // compositeId takes precedence when a bean has both properties.
        PropertyDescriptor descriptor = getPropertyDescriptor(bean.getClass(), COMPOSITE_ID);
        return descriptor != null ? descriptor : getPropertyDescriptor(bean.getClass(), ID);
    }

    /**
     * @return une copie profonde d'une valeur serialisable, la valeur elle-meme sinon
     */
    public static Object deepCopy(Object value) {
        // A non-serializable value comes back as the same reference, so the caller shares it with
        // the source.
        if (value instanceof Serializable) {
            return SerializationUtils.clone((Serializable) value);
        }
        return value;
    }

    public static boolean hasCompositeId(PersistentEntity entity) {
        return getPropertyDescriptor(entity.getClass(), COMPOSITE_ID) != null;
    }

    /**
     * @return les proprietes de l'identifiant compose de l'entite
     */
    public static PropertyDescriptor[] getCompositeIdPropertyDescriptors(PersistentEntity entity) {
        // Requires hasCompositeId(entity); without a compositeId property this throws a
        // NullPointerException.
        return getPropertyDescriptors(getPropertyDescriptor(entity.getClass(), COMPOSITE_ID).getPropertyType());
    }

}
