package fr.quanenix.agriculture.orion.factory.hibernate;

import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.MappingConfigurationBuilder;
import fr.quanenix.agriculture.orion.persistence.conf.Association;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;
import fr.quanenix.agriculture.orion.persistence.conf.Identifier;
import fr.quanenix.agriculture.orion.persistence.conf.ManyToOne;
import fr.quanenix.agriculture.orion.persistence.conf.MappedCollection;
import fr.quanenix.agriculture.orion.persistence.conf.MappedProperty;
import fr.quanenix.agriculture.orion.persistence.conf.OneToMany;
import fr.quanenix.agriculture.orion.persistence.conf.OneToOne;

import java.beans.PropertyDescriptor;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.EntityMode;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.id.Assigned;
import org.hibernate.id.CompositeNestedGeneratedValueGenerator;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.tuple.entity.EntityMetamodel;
import org.hibernate.type.AssociationType;
import org.hibernate.type.CollectionType;
import org.hibernate.type.ComponentType;
import org.hibernate.type.ManyToOneType;
import org.hibernate.type.OneToOneType;
import org.hibernate.type.Type;

/**
 * {@link HibernateMappingConfigurationBuilder} is a 
 * {@link MappingConfigurationBuilder} implementation using Hibernate.
 * It builds a configuration for the persistence framework. 
 * 
 */
public final class HibernateMappingConfigurationBuilder implements
        MappingConfigurationBuilder {
	
	private SessionFactoryImplementor sessionFactory ;

	public HibernateMappingConfigurationBuilder(
			SessionFactoryImplementor sessionFactory) {
		super();
		this.sessionFactory = sessionFactory;
	}


	/**
	 * One ClassMapping is built per entity that Hibernate knows about. It is keyed by the mapped
	 * class name, so if two entities share a class, the one iterated later replaces the earlier.
	 */
	public MappingConfiguration createMappingConfiguration() {
		
		Map<String, ClassMetadata> metadatas = sessionFactory
				.getAllClassMetadata();
		
		MappingConfiguration mappingConfiguration = new MappingConfiguration();
		for (Iterator<ClassMetadata> iterator = metadatas.values().iterator(); iterator
				.hasNext();) {
			ClassMetadata classMetadata = (ClassMetadata) iterator.next();
			
			// =======================================
			// Entity information
			// =======================================
			final ClassMapping classMapping = new ClassMapping();
			// The POJO class is taken here because its name becomes the configuration key below.
			classMapping.setMappedClass(
					classMetadata.getMappedClass(EntityMode.POJO)
			);
			
			// =======================================
			// Id with or without name
			// =======================================
			buildIdentifier(sessionFactory, classMetadata, classMapping);
			
			// =======================================
			// Properties for each class/entity
			// =======================================
			
			buildProperties(sessionFactory, classMetadata, classMapping);
			
			mappingConfiguration.getClassMappings().put(
					classMapping.getMappedClass().getName(),
					classMapping
			);
		}
		return mappingConfiguration;
	}

    /**
     * ORION - Builds the {@link Identifier} of an entity, if it has one,
     * and sets it on the {@link ClassMapping}.
     * 
     * @param sessionFactory The hibernate session factory.
     * @param classMetadata The hibernate metadata {@link ClassMetadata}.
     * @param classMapping The {@link ClassMapping} to update.
     */
	private void buildIdentifier(SessionFactoryImplementor sessionFactory,
			ClassMetadata classMetadata, ClassMapping classMapping) {
		// Entities with no named identifier property get no Identifier, and their ClassMapping's
		// identifier stays unset.
		if (!classMetadata.hasIdentifierProperty()){
			return;
		}
		
		final Identifier identifier = new Identifier();
		
		// First get base info
		Type type = classMetadata.getIdentifierType();

		// Check if it is assigned or generated
		identifier.setAssigned(isAssignedId(sessionFactory, classMetadata));

		// Get id name
		String idName = classMetadata.getIdentifierPropertyName();
		identifier.setName(idName);

		// Multiple return classes ?
		if (type.isComponentType()){

			final ComponentType componentType = (ComponentType) type;
	        
			// ----------------------------------------------------------------

			// Set complex return class including members
			PropertyDescriptor[] pDescriptors = BeanHelper
			.getPropertyDescriptors(componentType.getReturnedClass());

			// The descriptor produced by getClass() is skipped, so only the real key members are
			// recorded in the identifier types.
			for (int i=0; i<pDescriptors.length; i++){
				PropertyDescriptor pDescriptor = pDescriptors[i];
				if (pDescriptor.getName().equals("class")){
					continue;
				}
				identifier.getTypes().put(
						pDescriptor.getName(), 
						pDescriptor.getPropertyType()
				);
			}

			// ----------------------------------------------------------------

			// Return class of the component
			String[] names = componentType.getPropertyNames();
			Type[] subtypes = componentType.getSubtypes();

			// The names and subtypes arrays run in parallel and are read with the same index. Only
			// many-to-one and one-to-one parts become mapped properties; parts with plain values
			// appear only in the identifier types.
			for (int i = 0; i < subtypes.length; i++) {
				Type subtype = subtypes[i];
				
				// mappedProperty
				final MappedProperty property = new MappedProperty();
				// For example, a key part named "farm" is registered as "compositeId.farm", which
				// keeps it apart from ordinary property names.
				String compositeName = new StringBuilder("compositeId.")
					.append(names[i]).toString();
				property.setName(compositeName);
				property.setReturnedClass(subtype.getReturnedClass());
				property.setAssociatied(true);
				
				if (subtype instanceof ManyToOneType) {
					ManyToOne mto = new ManyToOne();
					mto.setName(compositeName);
					mto.setReturnedClass(subtype.getReturnedClass());
					classMapping.addManyToOne(mto);
					
					classMapping.getMappedProperties().put(
							compositeName, property);
					
				} else if (subtype instanceof OneToOneType) {
					OneToOne oneToOne = new OneToOne();
					oneToOne.setName(compositeName);
					oneToOne.setReturnedClass(subtype.getReturnedClass());
					classMapping.addOneToOne(oneToOne);
					
					classMapping.getMappedProperties().put(
							compositeName, property);
				}
				
			}

		} else {
			// Else we consider it is a simple type
			identifier.getTypes().put(
					idName, 
					type.getReturnedClass()
			);
		}
		
		// The identifier is attached only once its types and composite parts are fully filled in.
		classMapping.setIdentifier(identifier);
	}

	/**
	 * ORION - Allows you to determine if the id is generated or assigned.
	 * 
	 * @param sessionFactory The session factory from hibernate.
	 * @param classMetadata The {@link ClassMetadata} hibernate interface.
	 * 
	 * @return True if assigned.
	 */
	private boolean isAssignedId(SessionFactoryImplementor sessionFactory, ClassMetadata classMetadata) {
		// The persister is looked up by entity name, not by class name.
		EntityPersister entityPersister = sessionFactory.getEntityPersister(
			classMetadata.getEntityName()
		);
		EntityMetamodel entityMetamodel = entityPersister.getEntityMetamodel();
		IdentifierGenerator identifierGenerator = entityMetamodel.getIdentifierProperty().getIdentifierGenerator();
		// Ids from an Assigned or a CompositeNestedGeneratedValueGenerator generator both count as
		// assigned. Any other generator means the id is generated.
		return (identifierGenerator instanceof Assigned) || (identifierGenerator instanceof CompositeNestedGeneratedValueGenerator);
	}

	/**
	 * ORION - Identifies each property mapped to an entity.
	 * 
	 * @param sessionFactory The hiberante session factory.
	 * @param classMetadata The hibernate metadata {@link ClassMetadata}.
	 * @param classMapping The {@link ClassMapping} to update.
	 */
	private void buildProperties(SessionFactoryImplementor sessionFactory,
			ClassMetadata classMetadata, ClassMapping classMapping) {
	    // Every persistent property gets a MappedProperty whatever its type. Associations are
	    // registered in addition to it.
	    String[] names = classMetadata.getPropertyNames();

		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Type type = classMetadata.getPropertyType(name);
			
			Class keyValueClass = type.getReturnedClass();
			
			final MappedProperty property = new MappedProperty();
			property.setName(name);
			property.setReturnedClass(keyValueClass);
			classMapping.getMappedProperties().put(name, property);
			
			// This order is required because ManyToOneType and OneToOneType are also
			// AssociationType. Tested after the AssociationType branch, they would be stored as
			// plain associations.
			if (type instanceof ManyToOneType){
				ManyToOne mto = new ManyToOne();
				mto.setName(name);
				mto.setReturnedClass(keyValueClass);
				classMapping.addManyToOne(mto);
				property.setAssociatied(true);
			} else if (type instanceof OneToOneType) {
				OneToOne oto = new OneToOne();
				oto.setName(name);
				oto.setReturnedClass(keyValueClass);
				classMapping.addOneToOne(oto);
				property.setAssociatied(true);
			} else if (type instanceof AssociationType){
				if (type instanceof CollectionType) {
					final MappedCollection mappedCollection = new MappedCollection();
					CollectionType pCollectionType = (CollectionType) type;

					mappedCollection.setName(name);
					mappedCollection.setReturnedClass(keyValueClass);
					Class<?> elementClass = pCollectionType.getElementType(
							sessionFactory).getReturnedClass();
					// ==> in a collection that has a std type (String, Int)
					// the std type is stored as the entity class.
					mappedCollection.setEntityClass(elementClass);
					classMapping.getAssociations().add(mappedCollection);

					// The OneToMany's returned class is the element class, not the collection
					// class held in keyValueClass.
					OneToMany oto = new OneToMany();
					oto.setAssociatied(true);
					oto.setName(mappedCollection.getName());
					oto.setReturnedClass(mappedCollection.getEntityClass());
					classMapping.addOneToMany(oto);
				} else {
				    // This covers association types that are neither entity references nor
				    // collections.
				    final Association association = new Association();
				    association.setName(name);
				    association.setReturnedClass(keyValueClass);
					classMapping.getAssociations().add(association);
				}
				// Every AssociationType branch marks the property as associated, including
				// collections.
				property.setAssociatied(true);
			} else {
				property.setAssociatied(false);
			}
		}
	}

}
