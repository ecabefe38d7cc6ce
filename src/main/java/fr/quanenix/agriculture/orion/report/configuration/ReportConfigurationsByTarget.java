package fr.quanenix.agriculture.orion.report.configuration;

import fr.quanenix.agriculture.orion.report.Target;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Regroupe les descriptif des rapports pour une target donnee.
 */
public class ReportConfigurationsByTarget implements ReportConfigurationsHolder, Serializable {

    /** Target */
    private final Target target;

    /** les descriptifs de rapports. */
    private final List descriptors;

    /**
     * Constructeur.
     * 
     * @param target La target
     */
    public ReportConfigurationsByTarget(Target target) {

        // The target is required at construction so getTarget never returns null.
        if (target == null) {
            throw new NullPointerException("target");
        }

        this.target = target;
        // The list starts empty. getReportConfigurations hands it out live, and callers fill it
        // through that collection.
        this.descriptors = new LinkedList();
    }

    /**
     * @return Renvoie la target.
     */
    public Target getTarget() {

        return target;
    }

    /**
     * @see fr.quanenix.agriculture.orion.report.configuration.ReportConfigurationsHolder#getReportConfigurations() {@inheritDoc}
     */
    public Collection getReportConfigurations() {

        return descriptors;
    }
}
