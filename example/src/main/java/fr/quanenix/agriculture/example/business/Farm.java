/*
 * A farm entity holding its identity fields, its owner, its organic flag and creation date, plus
 * the extra form fields and collections. QueryExampleData builds farms through the two-argument
 * constructor, the city, organic and creation-date setters, and addParcel. addParcel creates a
 * Parcel that already points back to this farm and appends it, so both sides of the association
 * stay in step. Bean Validation annotations on description and accessCode carry the form rules.
 * The accessCode rule carries a Warning severity payload, so it is reported as a warning, not an
 * error.
 */
package fr.quanenix.agriculture.example.business;

import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.business.rule.ConstraintSeverity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.Size;

/**
 * Exploitation : un exploitant (many-to-one), des parcelles (one-to-many). Voir Farm.hbm.xml. La fiche des
 * exploitations (farms/farmForm.xhtml) saisit aussi une description, un code d'acces, la derniere visite (date et
 * heure), l'heure de la traite, un conseiller (many-to-one) et des ouvriers (many-to-many). Regles : une description
 * de 200 caracteres au plus ; un code d'acces de moins de 6 caracteres donne un avertissement (verifies a
 * l'enregistrement).
 */
public class Farm extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String city;

    @Size(max = 200, message = "200 caractères au plus")
    private String description;

    /**
     * The Warning payload marks this as a warning-level violation. For example, "abcd" (4
     * characters) triggers it and "abcdef" does not, and null is not checked.
     */
    @Size(min = 6, payload = ConstraintSeverity.Warning.class, message = "moins de 6 caractères")
    private String accessCode;

    private Date lastVisit;

    private Date milkingTime;

    private Person advisor;

    /**
     * A LinkedHashSet keeps workers in insertion order. Adding a Person the set already holds,
     * according to Person's equals, leaves the set unchanged.
     */
    private Set<Person> workers = new LinkedHashSet<Person>();

    /**
     * Starts as FALSE rather than null, so a new farm reads as non-organic; setOrganic(null) can
     * still make it null.
     */
    private Boolean organic = Boolean.FALSE;

    private Date creationDate;

    private Person owner;

    /**
     * Starts empty and non-null so addParcel works on a brand-new farm.
     */
    private List<Parcel> parcels = new ArrayList<Parcel>();

    public Farm() {
    }

    public Farm(String name, Person owner) {
        this.name = name;
        this.owner = owner;
    }

    /** Ajoute une parcelle à l'exploitation */
    public Parcel addParcel(String reference, double area) {
        // This constructor sets the farm, reference and area directly and does not go through
        // setFarm, so no "P"-number reference is generated. For example, addParcel("ZA-1", 150)
        // yields a parcel with reference "ZA-1" and area 150.0.
        Parcel parcel = new Parcel(this, reference, area);
        parcels.add(parcel);
        return parcel;
    }

    public Serializable getIdentifier() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Boolean getOrganic() {
        return organic;
    }

    public void setOrganic(Boolean organic) {
        this.organic = organic;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public Date getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(Date lastVisit) {
        this.lastVisit = lastVisit;
    }

    public Date getMilkingTime() {
        return milkingTime;
    }

    public void setMilkingTime(Date milkingTime) {
        this.milkingTime = milkingTime;
    }

    public Person getAdvisor() {
        return advisor;
    }

    public void setAdvisor(Person advisor) {
        this.advisor = advisor;
    }

    public Set<Person> getWorkers() {
        return workers;
    }

    public void setWorkers(Set<Person> workers) {
        this.workers = workers;
    }

    public Person getOwner() {
        return owner;
    }

    public void setOwner(Person owner) {
        this.owner = owner;
    }

    public List<Parcel> getParcels() {
        return parcels;
    }

    /**
     * Replaces the list reference itself; passing null would make a later addParcel throw a
     * NullPointerException.
     */
    public void setParcels(List<Parcel> parcels) {
        this.parcels = parcels;
    }

    @Override
    public String toString() {
        // Returns null when the name was never set.
        return name;
    }
}
