package fr.quanenix.agriculture.orion.persistence.conf;

/**
 * Implementation de la conf du resultSet mappage entre la propriété et la colonne du result set avec info de chargement.
 */
public class MappedProperty {

    /** Classe retour BO retournée dans le resultSet (exe Integer). */
    protected Class returnedClass;

    /** Nom of field se trouvant dans le resultSet */
    protected String name;

    /** La propriété correspond à un identifiant/foreignId d'un BO associé à charger */
    protected boolean associatied;

    public Class getReturnedClass() {
        return returnedClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Raw Class, checked against nothing; stays null until this setter runs.
     */
    public void setReturnedClass(Class returnedClass) {
        this.returnedClass = returnedClass;
    }

    public boolean isAssociatied() {
        return associatied;
    }

    /**
     * Defaults to false, so a property counts as associated only once this is set.
     */
    public void setAssociatied(boolean associatied) {
        this.associatied = associatied;
    }

}
