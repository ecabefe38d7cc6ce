package fr.quanenix.agriculture.orion.persistence.hibernate.farm;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Récolte d'une exploitation : culture, campagne (année du semis), en bio ou non, tonnage, date de récolte
 * (nulle tant que la culture est sur pied). Voir Harvest.hbm.xml (farm-harvest.cfg.xml).
 */
public class Harvest extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Farm farm;
    private String crop;
    /**
     * The sowing year. harvestedOn may fall in a later year, as with Rapeseed: season 2023,
     * harvested in 2024.
     */
    private int season;
    private boolean organic;
    private int tonnes;
    private Date harvestedOn;

    /**
     * Kept for Hibernate, which needs a no-argument constructor to load rows.
     */
    protected Harvest() {
    }

    /**
     * harvestedOn is null for a crop still standing. No argument is checked.
     */
    public Harvest(Farm farm, String crop, int season, boolean organic, int tonnes, Date harvestedOn) {
        this.farm = farm;
        this.crop = crop;
        this.season = season;
        this.organic = organic;
        this.tonnes = tonnes;
        this.harvestedOn = harvestedOn;
    }

    public Serializable getIdentifier() {
        return id;
    }

    public Farm getFarm() {
        return farm;
    }

    public String getCrop() {
        return crop;
    }

    public int getSeason() {
        return season;
    }

    public boolean isOrganic() {
        return organic;
    }

    public int getTonnes() {
        return tonnes;
    }

    public Date getHarvestedOn() {
        return harvestedOn;
    }
}
