package fr.quanenix.agriculture.orion.preference.report;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.preference.Preference;

/**
 * Preference describing the visibility policy of a report, and wrapping related metadata.
 *
 */
public class ReportViewPolicyPreference extends Preference {
	
    /**
     * visible attribute name<br>
     */
    protected static final String VISIBLE_ATTRIBUTE_NAME = "visible";

    /**
     * Metadata held by this preference<br>
     */
    private ReportMetadataPreference metadataPreference;

    /**
     * Empty constructor<br>
     */
    public ReportViewPolicyPreference() {
        super();
    }

    /**
     * Construct a new preference bound to the given report.
     * @param owner owner of the preferences.
     * @param reportId id of the report associated with these preferences.
     */
    public ReportViewPolicyPreference(Owner owner, String reportId) {
        // There is no metadata by default, so getMetadataPreference may return null.
        this(owner, reportId, null);
    }

    /**
     * Construct a new preference bound to the given report.
     * @param owner owner of the preferences.
     * @param reportId id of the report associated with these preferences.
     * @param metadataPreference metadata associated with the report.
     */
    public ReportViewPolicyPreference(Owner owner, String reportId, ReportMetadataPreference metadataPreference) {
        super(owner, reportId);
        // Metadata is kept as a field, not among this preference's attributes.
        this.metadataPreference = metadataPreference;
    }

    /**
     * Set the metadata associated with the report.
     * @param preference metadata to associate with the report.
     */
    public void setMetadataPreference(ReportMetadataPreference preference) {
        this.metadataPreference = preference;
    }

    /**
     * Get metadata associated with the report.
     * @return metadata.
     */
    public ReportMetadataPreference getMetadataPreference() {
        return metadataPreference;
    }

    /**
     * Set if report is visible or not.<br>
     * @param visible if true, report is visible.
     */
    public void setVisible(boolean visible) {
        // Stored as the string "true" or "false", consistent with the String type name passed with
        // it.
        setAttributeValue(VISIBLE_ATTRIBUTE_NAME, Boolean.valueOf(visible).toString(), String.class
            .getName());
    }

    /**
     * Tell if report is visible.
     * @return visibility flag, true if not defined.
     */
    @Transactional
    public boolean isVisible() {
        String value = (String) getAttributeValue(VISIBLE_ATTRIBUTE_NAME);
        boolean result;
        
        // An absent attribute means visible. Stored text is read with parseBoolean, so only "true"
        // (any case) is visible and any other value hides the report.
        if (value != null) {
            result = Boolean.parseBoolean(value);
        }
        else {
            result = true;
        }
        return result;
    }

}
