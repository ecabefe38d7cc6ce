package fr.quanenix.agriculture.example;

import java.io.Serializable;
import java.util.List;

/**
 * Choix de la recherche d'exploitations (query/farms.xhtml) qui ne sont pas des propriétés d'une exploitation : les
 * villes cochées (opérateurs « parmi » et « hors de »), la jonction choisie pour les critères de parcelle et leurs
 * valeurs (critères sur la jointure des parcelles). Bean de session du noyau (qFarmChoices).
 */
public class FarmSearchChoices implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> cities;

    private String parcelJunction;

    private Double minArea;

    private String parcelReference;

    public List<String> getCities() {
        return cities;
    }

    /** Aucune ville cochée : pas de valeur (le critère est alors inactif). */
    public void setCities(List<String> cities) {
        this.cities = cities == null || cities.isEmpty() ? null : cities;
    }

    public String getParcelJunction() {
        return parcelJunction;
    }

    public void setParcelJunction(String parcelJunction) {
        this.parcelJunction = parcelJunction;
    }

    public Double getMinArea() {
        return minArea;
    }

    public void setMinArea(Double minArea) {
        this.minArea = minArea;
    }

    public String getParcelReference() {
        return parcelReference;
    }

    public void setParcelReference(String parcelReference) {
        this.parcelReference = parcelReference;
    }
}
