package fr.quanenix.agriculture.example.business;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

import javax.validation.constraints.DecimalMin;

/**
 * Parcelle d'une exploitation (many-to-one vers Farm). Voir Parcel.hbm.xml. Regle : la surface n'est pas negative.
 */
public class Parcel extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String reference;

    @DecimalMin(value = "0", message = "ne peut être négative")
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

    /**
     * Rattache la parcelle a une exploitation ; une parcelle nouvelle (nouvelle ligne de la liste des parcelles) y
     * recoit la premiere reference libre (P1, P2...) et une surface nulle, qu'on saisit ensuite.
     */
    public void setFarm(Farm farm) {
        this.farm = farm;
        if (farm != null && reference == null) {
            int number = 1;
            while (hasReference(farm, "P" + number)) {
                number++;
            }
            reference = "P" + number;
        }
        if (farm != null && area == null) {
            area = 0d;
        }
    }

    private boolean hasReference(Farm farm, String candidate) {
        for (Parcel parcel : farm.getParcels()) {
            if (parcel != this && candidate.equals(parcel.getReference())) {
                return true;
            }
        }
        return false;
    }

    /** Retire la parcelle de la liste de son exploitation (suppression de la ligne, passage a une autre). */
    @Override
    public void breakAssociations() {
        if (farm != null) {
            farm.getParcels().remove(this);
        }
    }

    @Override
    public String toString() {
        return reference;
    }
}
