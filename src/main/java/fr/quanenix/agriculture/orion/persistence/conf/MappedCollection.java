package fr.quanenix.agriculture.orion.persistence.conf;

/**
 * Collection mappee : le type de ses elements est la classe d'entite
 */
public class MappedCollection extends Association {

    /**
     * Class of the collection's elements; null until set.
     */
    protected Class entityClass;

    public Class getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
    }

}
