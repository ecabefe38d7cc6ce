package fr.quanenix.agriculture.orion.persistence.hibernate.farm;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Pattern;

/**
 * Exploitation : un exploitant (many-to-one), des parcelles (one-to-many). Voir Farm.hbm.xml. Règle : le nom commence
 * par une majuscule (vérifiée à l'enregistrement quand DefaultPersistenceListener écoute Farm).
 */
public class Farm extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;
    @Pattern(regexp = "\\p{Lu}.*", message = "commence par une majuscule")
    private String name;
    private Person owner;
    /**
     * Starts empty rather than null, so addParcel and getParcels work on a new farm.
     */
    private List<Parcel> parcels = new ArrayList<Parcel>();

    /** Exploitation vierge, créée par le DAO d'une fiche. */
    public Farm() {
    }

    public Farm(String name, Person owner) {
        this.name = name;
        this.owner = owner;
    }

    /**
     * Sets both sides at once: the parcel points at this farm and joins its list. Outside this
     * package it is the only way to make a parcel.
     */
    public Parcel addParcel(String reference, int area) {
        Parcel parcel = new Parcel(this, reference, area);
        parcels.add(parcel);
        return parcel;
    }

    public Serializable getIdentifier() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
