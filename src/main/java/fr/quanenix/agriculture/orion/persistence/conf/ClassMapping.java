/*
 * Holds the mapping data for one class: the mapped class, its identifier, its mapped properties
 * and the associations it has with other classes. Each add method appends the association to the
 * shared associations list. Each typed add method also puts it in the list for its kind. Every add
 * method then stores it in a map keyed by its returned class. getMatchingPropertyForClass reads
 * that map, or scans the list, to find which association names point at a given class.
 */
package fr.quanenix.agriculture.orion.persistence.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ClassMapping
 * Bean contenant toutes les informations de mapping pour une classe donn√©e.
 **/
public class ClassMapping {

    protected Class mappedClass;
    protected Identifier identifier;

    protected Map mappedProperties = new HashMap();

    protected List associations = new ArrayList();
    /**
     * Keyed by returned class, so a second association to the same class replaces the first here
     * while both stay in associations.
     */
    protected Map associationsMap = new HashMap();
    protected List manyToOneAssociations = new ArrayList();
    protected List oneToOneAssociations = new ArrayList();
    protected List oneToManyAssociations = new ArrayList();

    
    
    public List getAssociations() {
        return associations;
    }

    /**
     * Replaces only the shared list; associationsMap and the per-kind lists keep what was added
     * before.
     */
    public void setAssociations(List associations) {
        this.associations = associations;
    }

    public void setMappedClass(Class mappedClass) {
        this.mappedClass = mappedClass;
    }

    public Class getMappedClass() {
        return mappedClass;
    }

    public List getManyToOneAssociations() {
        return manyToOneAssociations;
    }

    public List getOneToOneAssociations() {
        return oneToOneAssociations;
    }

    /**
     * With associationClazz null, only the map entry for exactly clazz counts, giving one name or
     * an empty list. With associationClazz set, the map is bypassed and every association of that
     * kind whose returned class is clazz or a supertype of it is collected.
     */
    public List getMatchingPropertyForClass(Class clazz, Class associationClazz) {
        List names = new ArrayList();
        Association association = (Association) associationsMap.get(clazz);
        if (association == null || associationClazz != null) {
            Iterator iterator = associations.iterator();
            while (iterator.hasNext()) {
				Association currentAssociation = (Association) iterator.next();
                if (associationClazz!=null && associationClazz.isAssignableFrom(currentAssociation.getClass()) && currentAssociation.getReturnedClass().isAssignableFrom(clazz)) {
                    names.add(currentAssociation.getName());
                }
            }
        } else {
            names.add(association.getName());
        }
        return names;
    }

    public final Map getMappedProperties() {
        return mappedProperties;
    }

    public final String getShortName() {
        String classname = mappedClass.getName();
        // lastIndexOf gives -1 for a class with no package, so the +1 keeps the whole name; a.b.C
        // gives C.
        return classname.substring(classname.lastIndexOf(".")+1);
    }

    public final List getOneToManyAssociations() {
        return oneToManyAssociations;
    }

    public final void setOneToManyAssociations(List oneToManyAssociations) {
        this.oneToManyAssociations = oneToManyAssociations;
    }

    public final void addManyToOne(ManyToOne manyToOne) {
        associations.add(manyToOne);
        manyToOneAssociations.add(manyToOne);
        associationsMap.put(manyToOne.getReturnedClass(),manyToOne);
    }
    public final void addOneToMany(OneToMany oneToMany) {
        associations.add(oneToMany);
        oneToManyAssociations.add(oneToMany);
        associationsMap.put(oneToMany.getReturnedClass(),oneToMany);
    }
    public final void addOneToOne(OneToOne oneToOne) {
        associations.add(oneToOne);
        oneToOneAssociations.add(oneToOne);
        associationsMap.put(oneToOne.getReturnedClass(),oneToOne);
    }
    /**
     * Goes only into the list and the map, not into any per-kind list, so the per-kind getters
     * never return it.
     */
    public final void addAssociation(Association association) {
        associations.add(association);
        associationsMap.put(association.getReturnedClass(),association);
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }
}
