package fr.quanenix.agriculture.orion.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Vue du rapport choisi, lue par {@code ReportController} : l'identifiant du rapport dans le catalogue, son libellé,
 * la classe du fournisseur de ses données, la classe de la cible et les attributs de son moteur. Elle est remplie par
 * le choix de l'utilisateur (l'action qui lance le rapport) ; elle n'affiche rien par elle-même.
 */
public class DefaultReportView implements ReportView {

    private String name;

    private String label;

    private String shortLabel;

    private String dataSourceProvider;

    private String target;

    /**
     * Never null. The setter and clean() both replace null with a new empty map.
     */
    private Map engineAttributes = new HashMap();

    private boolean modified;

    private String controllerName;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getShortLabel() {
        return shortLabel;
    }

    @Override
    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    @Override
    public String getDataSourceProvider() {
        return dataSourceProvider;
    }

    public void setDataSourceProvider(String dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    @Override
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public Map getEngineAttributes() {
        // Returns the live map, so a caller's changes show up in the view.
        return engineAttributes;
    }

    public void setEngineAttributes(Map engineAttributes) {
        // A null map is swapped for an empty one, so readers can skip a null check.
        this.engineAttributes = engineAttributes == null ? new HashMap() : engineAttributes;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public void update() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clean() {
        // Clears the report choice and gives a fresh attribute map. shortLabel, modified and
        // controllerName keep their values.
        name = null;
        label = null;
        dataSourceProvider = null;
        target = null;
        engineAttributes = new HashMap();
    }

    @Override
    @Deprecated
    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    @Override
    @Deprecated
    public String getControllerName() {
        return controllerName;
    }
}
