package fr.quanenix.agriculture.example.business;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Exploitation : un exploitant (many-to-one), des parcelles (one-to-many). Voir Farm.hbm.xml.
 */
public class Farm extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String city;

    private Boolean organic = Boolean.FALSE;

    private Date creationDate;

    private Person owner;

    private List<Parcel> parcels = new ArrayList<Parcel>();

    public Farm() {
    }

    public Farm(String name, Person owner) {
        this.name = name;
        this.owner = owner;
    }

    /** Ajoute une parcelle à l'exploitation */
    public Parcel addParcel(String reference, double area) {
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

    public Person getOwner() {
        return owner;
    }

    public void setOwner(Person owner) {
        this.owner = owner;
    }

    public List<Parcel> getParcels() {
        return parcels;
    }

    public void setParcels(List<Parcel> parcels) {
        this.parcels = parcels;
    }

    @Override
    public String toString() {
        return name;
    }
}
