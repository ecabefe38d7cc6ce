package fr.quanenix.agriculture.orion.dao.defaults.strategy;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.Persistent;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.helper.ClassHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Outils communs aux stratégies par défaut des DAO : lecture de la configuration de mapping d'un service de
 * persistance et recherche, dans la pile d'un contexte métier, de l'objet parent auquel une classe métier est liée
 * (association many-to-one).
 */
final class StrategyHelper {

    private StrategyHelper() {
    }

    /**
     * @return la configuration de mapping du service, ou null s'il n'en a pas
     */
    static MappingConfiguration getMappingConfiguration(PersistenceService persistenceService) {
        return persistenceService == null ? null : persistenceService.getMappingConfiguration();
    }

    /**
     * @return le mapping de la classe (classe réelle, hors proxy), ou null si elle n'est pas mappée
     */
    static ClassMapping getClassMapping(MappingConfiguration mappingConfiguration, Class clazz) {
        if (mappingConfiguration == null || clazz == null || mappingConfiguration.getClassMappings() == null) {
            return null;
        }
        // Mappings are looked up by the real class name, so a proxy resolves to its entity's
        // mapping.
        return (ClassMapping) mappingConfiguration.getClassMappings().get(ClassHelper.getRealClass(clazz).getName());
    }

    /**
     * @return les propriétés many-to-one de businessClass qui peuvent référencer parent (vide si aucune)
     */
    static List<String> getParentProperties(MappingConfiguration mappingConfiguration, Class businessClass,
            Object parent) {
        // An empty list means "not a parent". Callers rely on isEmpty(), so this must never return
        // null.
        if (parent == null || getClassMapping(mappingConfiguration, businessClass) == null) {
            return Collections.emptyList();
        }
        // Both classes are unwrapped from proxies before the relationship lookup.
        return mappingConfiguration.getManyToOneRelationships(ClassHelper.getRealClass(businessClass),
                ClassHelper.getRealClass(parent.getClass()));
    }

    /**
     * Cherche, du sommet vers la base de la pile, le plus proche objet persistant auquel businessClass est liée par
     * une association many-to-one.
     * 
     * @param stack la pile du contexte métier (peut être null)
     * @param exclude un objet à ignorer (l'objet lui-même), ou null
     * @return l'objet parent, ou null
     */
    static Object findCloseParent(MappingConfiguration mappingConfiguration, Class businessClass, Stack stack,
            Object exclude) {
        if (stack == null) {
            return null;
        }
        // The top of the stack is searched first. For a stack of farm, field, plot, with a class
        // linked to farm and field but not plot, the result is field.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Object candidate = stack.get(i);
            // exclude is compared by identity. Candidates without an identifier are skipped, even
            // if they are otherwise linked.
            if (candidate != null && candidate != exclude && isPersisted(candidate)
                    && !getParentProperties(mappingConfiguration, businessClass, candidate).isEmpty()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * @return vrai si l'objet est persistant et a déjà un identifiant
     */
    static boolean isPersisted(Object object) {
        return object instanceof Persistent && ((Persistent) object).getIdentifier() != null;
    }

    /**
     * Lie un objet métier à son parent : positionne la première propriété many-to-one qui peut référencer le parent
     * et, si le parent a une collection one-to-many de tels objets, y ajoute l'objet.
     * 
     * @return vrai si l'objet a été lié
     */
    @SuppressWarnings("unchecked")
    static boolean linkToParent(MappingConfiguration mappingConfiguration, Object business, Object parent) {
        List<String> properties = getParentProperties(mappingConfiguration, business.getClass(), parent);
        if (properties.isEmpty()) {
            return false;
        }
        // When several properties can reference the parent, only the first one is set.
        writeProperty(business, properties.get(0), parent);
        // The parent's one-to-many collections are filled only when the parent class is mapped.
        // The contains check stops the same object being added twice.
        if (getClassMapping(mappingConfiguration, parent.getClass()) != null) {
            List<String> collections = mappingConfiguration.getOneToManyRelationships(
                    ClassHelper.getRealClass(parent.getClass()), ClassHelper.getRealClass(business.getClass()));
            for (String collectionName : collections) {
                Object value = readProperty(parent, collectionName);
                // Null and non-collection values are skipped, without an error.
                if (value instanceof Collection && !((Collection) value).contains(business)) {
                    ((Collection) value).add(business);
                }
            }
        }
        return true;
    }

    /**
     * Lit une propriété mappée : par son accesseur s'il existe, sinon par son champ (entités mappées en accès par
     * champ).
     */
    static Object readProperty(Object bean, String name) {
        // The accessor is used first. The field is the fallback for entities mapped by field
        // access.
        if (PropertyUtils.isReadable(bean, name)) {
            return BeanHelper.getPropertyValue(bean, name);
        }
        try {
            return findField(bean.getClass(), name).get(bean);
        } catch (IllegalAccessException e) {
            throw new OrionRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Écrit une propriété mappée : par son modificateur s'il existe, sinon par son champ.
     */
    static void writeProperty(Object bean, String name, Object value) {
        if (PropertyUtils.isWriteable(bean, name)) {
            BeanHelper.setObjectProperty(bean, name, value);
            return;
        }
        try {
            findField(bean.getClass(), name).set(bean, value);
        } catch (IllegalAccessException e) {
            throw new OrionRuntimeException(e.getMessage(), e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        // The search walks up the superclasses, so private fields declared in a parent class are
        // found. A field in a subclass wins over one with the same name higher up.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // classe mère suivante
            }
        }
        // If no class in the hierarchy declares the field, a runtime exception is thrown naming
        // the class and the property.
        throw new OrionRuntimeException(Messages.getMessage("dao.defaults.strategy.StrategyHelper.propertyNotFound") + type.getName() + "." + name);
    }
}
