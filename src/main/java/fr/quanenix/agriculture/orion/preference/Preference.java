package fr.quanenix.agriculture.orion.preference;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Préférence d'un propriétaire (membre ou communauté) pour un objet désigné par son identifiant
 * (un contrôleur, un formulaire de requête, un rapport...). Ses valeurs sont des attributs
 * ({@link AttributeInfos}) rangés par nom.
 */
public class Preference extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** Le propriétaire de la préférence. */
    private Owner owner;

    /** Identifiant de l'objet auquel la préférence s'applique. */
    private String objectId;

    /** Type de l'objet auquel la préférence s'applique (le nom de sa classe). */
    private String type;

    /** La préférence remplace-t-elle celle, de même objet, d'un niveau supérieur. */
    private boolean override;

    /** Les attributs de la préférence, par nom. */
    private Map<String, AttributeInfos> attributesInfos = new LinkedHashMap<String, AttributeInfos>();

    /**
     * Constructeur par défaut.
     */
    public Preference() {
        super();
    }

    /**
     * @param owner le propriétaire de la préférence
     * @param objectId l'identifiant de l'objet auquel la préférence s'applique
     */
    public Preference(Owner owner, String objectId) {
        // Goes through the default constructor; type stays null and override stays false until
        // they are set.
        this();
        this.owner = owner;
        this.objectId = objectId;
    }

    /**
     * Ajoute (ou remplace) un attribut, sous son nom.
     *
     * @param attributeInfos l'attribut
     */
    public void addAttributeInfos(AttributeInfos attributeInfos) {
        // The key is the name at the time of the call. A second attribute with the same name
        // replaces the first object, and a later setName() on an attribute does not re-key it.
        attributesInfos.put(attributeInfos.getName(), attributeInfos);
    }

    /**
     * @param name le nom de l'attribut
     * @return la valeur de l'attribut, null s'il n'existe pas
     */
    public Object getAttributeValue(String name) {
        AttributeInfos attributeInfos = attributesInfos.get(name);
        // Returns null both for a missing attribute and for one whose value is null;
        // getAttributesInfos().containsKey() tells them apart.
        return attributeInfos == null ? null : attributeInfos.getValue();
    }

    /**
     * Donne une valeur à un attribut, qui est créé s'il n'existe pas.
     *
     * @param name le nom de l'attribut
     * @param value la valeur
     * @param valueType le type de la valeur
     */
    public void setAttributeValue(String name, Object value, String valueType) {
        AttributeInfos attributeInfos = attributesInfos.get(name);
        if (attributeInfos == null) {
            addAttributeInfos(new AttributeInfos(name, value, valueType));
        } else {
            // The existing object is changed in place, so anyone holding it sees the new value and
            // type, and its position in the map is kept.
            attributeInfos.setValue(value);
            attributeInfos.setType(valueType);
        }
    }

    /**
     * @return les attributs de la préférence, par nom
     */
    public Map<String, AttributeInfos> getAttributesInfos() {
        return attributesInfos;
    }

    /**
     * @param attributesInfos les attributs de la préférence, par nom
     */
    public void setAttributesInfos(Map<String, AttributeInfos> attributesInfos) {
        // The add and get methods dereference this map, so it must not be null.
        this.attributesInfos = attributesInfos;
    }

    /**
     * @return l'identifiant technique
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id l'identifiant technique
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return le propriétaire de la préférence
     */
    public Owner getOwner() {
        return owner;
    }

    /**
     * @param owner le propriétaire de la préférence
     */
    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    /**
     * @return l'identifiant de l'objet auquel la préférence s'applique
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * @param objectId l'identifiant de l'objet auquel la préférence s'applique
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * @return le type de l'objet auquel la préférence s'applique
     */
    public String getType() {
        return type;
    }

    /**
     * @param type le type de l'objet auquel la préférence s'applique
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return true si la préférence remplace celle, de même objet, d'un niveau supérieur
     */
    public boolean isOverride() {
        return override;
    }

    /**
     * @param override true si la préférence remplace celle, de même objet, d'un niveau supérieur
     */
    public void setOverride(boolean override) {
        this.override = override;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getIdentifier() {
        return getId();
    }
}
