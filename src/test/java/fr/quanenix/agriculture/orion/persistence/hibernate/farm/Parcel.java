/*
 * Parcel entity of the persistence tests. Outside Hibernate it is built through the
 * package-private constructor, which Farm.addParcel uses to link the parcel to its farm and add it
 * to that farm's list.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.farm;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

/** Parcelle d'une exploitation : référence cadastrale (unique) et surface en ares. Voir Parcel.hbm.xml. */
public class Parcel extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String reference;
    private int area;
    private Farm farm;

    /**
     * Hibernate builds instances through a no-argument constructor when it loads rows.
     */
    protected Parcel() {
    }

    Parcel(Farm farm, String reference, int area) {
        this.farm = farm;
        this.reference = reference;
        this.area = area;
    }

    /**
     * Null until the parcel is saved.
     */
    public Serializable getIdentifier() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Area in ares, for example 150 for ZA-1.
     */
    public int getArea() {
        return area;
    }
}
