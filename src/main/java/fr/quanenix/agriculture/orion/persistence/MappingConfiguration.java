package fr.quanenix.agriculture.orion.persistence;

import fr.quanenix.agriculture.orion.helper.ClassHelper;
import fr.quanenix.agriculture.orion.persistence.conf.Association;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;
import fr.quanenix.agriculture.orion.persistence.conf.ManyToOne;
import fr.quanenix.agriculture.orion.persistence.conf.OneToMany;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The bean that represents the storage strategy configuration for Orion domain model.
 * 
 */
public class MappingConfiguration {
	/**
	 * Keyed by Class.getName(), not by Class, and returned as the live map, so changes through the
	 * getter affect every lookup.
	 */
	protected Map classMappings;

	public MappingConfiguration() {
		classMappings = new HashMap();
	}

	public final Map getClassMappings() {
		return classMappings;
	}

	/**
	 * Set the map that contains class mappings.
	 * @param classMappings the map of ClassMapping objects, keyed by their fully qualified class name (String)
	 */
	public final void setClassMappings(Map classMappings) {
		this.classMappings = classMappings;
	}

	/**
	 * Returns the names of the many-to-one properties of <code>businessClass</code> whose type is an ancestor of <code>propertyClass</code>.
	 * @param businessClass
	 * @param propertyClass
	 * @return the matching property names
	 */
	public List getManyToOneRelationships(Class businessClass, Class propertyClass) {

		// Exact class-name lookup with no superclass fallback, unlike findClassMapping. The match
		// tests propertyClass as an ancestor of the association's returned class.
		ClassMapping businessClassMapping = (ClassMapping) getClassMappings().get(businessClass.getName());
		List matchingProperties = new ArrayList();
		for (final Iterator manyToOneIterator = businessClassMapping.getManyToOneAssociations().iterator(); manyToOneIterator.hasNext();) {
			final ManyToOne manyToOne = (ManyToOne) manyToOneIterator.next();
			Class returnedClass = manyToOne.getReturnedClass();
			if (ClassHelper.isAncestor(propertyClass, returnedClass)) {
				matchingProperties.add(manyToOne.getName());
			}
		}

		return matchingProperties;

	}

	/**
	 * Names come from getMatchingPropertyForClass rather than from the one-to-many itself. They
	 * are added again for each matching one-to-many, so the list can hold duplicates.
	 */
	public List getOneToManyRelationships(Class targetClass, Class propertyClass) {

		ClassMapping businessClassMapping = (ClassMapping) getClassMappings().get(targetClass.getName());
		List matchingProperties = new ArrayList();
		for (final Iterator oneToManyIterator = businessClassMapping.getOneToManyAssociations().iterator(); oneToManyIterator.hasNext();) {
			final OneToMany oneToMany = (OneToMany) oneToManyIterator.next();
			Class returnedClass = oneToMany.getReturnedClass();
			if (ClassHelper.isAncestor(propertyClass, returnedClass)) {
				List list = businessClassMapping.getMatchingPropertyForClass(propertyClass, Association.class);
				if (!list.isEmpty()) {
					matchingProperties.addAll(list);
				}
			}
		}

		return matchingProperties;

	}

	/**
	 * Retourne la ClassMapping associée a la classe de metier
	 * @param mappedClass la classe de metier
	 * @return the classmapping
	 * @throws MappingNotFoundException
	 */
	public ClassMapping findClassMapping(Class mappedClass) throws MappingNotFoundException {
		// Falls back only one level, to the direct superclass. When the exception is thrown it
		// names the superclass, not mappedClass.
		ClassMapping classMapping = (ClassMapping) getClassMappings().get(mappedClass.getName());
		if (classMapping == null) {
			// on recupere la classe pere
			Class superClass = mappedClass.getSuperclass();
			classMapping = (ClassMapping) getClassMappings().get(superClass.getName());
			if (classMapping == null) {
				throw new MappingNotFoundException(superClass);
			}
		}
		return classMapping;
	}

}
