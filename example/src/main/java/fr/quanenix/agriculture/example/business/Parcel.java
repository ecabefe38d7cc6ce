package fr.quanenix.agriculture.example.business;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

/**
 * Parcelle d'une exploitation (many-to-one vers Farm). Voir Parcel.hbm.xml.
 */
public class Parcel extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String reference;

    private Double area;

    private String crop;

    private Farm farm;

    public Parcel() {
    }

    public Parcel(Farm farm, String reference, double area) {
        this.farm = farm;
        this.reference = reference;
        this.area = area;
    }

    public Serializable getIdentifier() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /** Surface en hectares */
    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public String getCrop() {
        return crop;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public Farm getFarm() {
        return farm;
    }

    public void setFarm(Farm farm) {
        this.farm = farm;
    }

    @Override
    public String toString() {
        return reference;
    }
}
