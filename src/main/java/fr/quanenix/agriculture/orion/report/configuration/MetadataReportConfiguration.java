package fr.quanenix.agriculture.orion.report.configuration;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.preference.report.ReportViewPolicyPreference;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration d'un rapport telle que le catalogue la décrit : ses valeurs sont celles de la métadonnée, personne ne
 * la possède ni ne la modifie. Elle est visible de tous tant qu'une politique de visibilité
 * ({@link ReportViewPolicyPreference} sans préférence de configuration) ne la cache pas à un utilisateur ou à une
 * communauté ; elle peut être dupliquée en configuration personnalisée si le rapport est {@code overridable}.
 */
public class MetadataReportConfiguration extends ReportConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetadataReportConfiguration.class);

    /**
     * @param metadata la métadonnée du rapport
     * @param currentUser l'utilisateur courant
     */
    public MetadataReportConfiguration(ReportMetadata metadata, Member currentUser) {
        this(metadata, currentUser, null);
    }

    /**
     * @param metadata la métadonnée du rapport
     * @param currentUser l'utilisateur courant
     * @param viewPolicies les politiques de visibilité du rapport, ou null
     */
    @SuppressWarnings("unchecked")
    public MetadataReportConfiguration(ReportMetadata metadata, Member currentUser, Collection viewPolicies) {
        super(metadata, currentUser);
        if (viewPolicies != null) {
            this.viewPolicies.addAll(viewPolicies);
        }
    }

    /** @return false : le rapport du catalogue n'appartient à personne */
    @Override
    public boolean isOwnedByCurrentUser() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void setVisibleForCommunity(Community community, boolean visible) {
        // The policy created here has no linked configuration preference. That is how the DAO
        // tells catalogue policies apart from those of custom configurations.
        ReportViewPolicyPreference viewPolicy = findViewPolicy(community);
        if (viewPolicy == null) {
            viewPolicy = createViewPolicy(community);
            viewPolicies.add(viewPolicy);
        }
        viewPolicy.setVisible(visible);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVisibleForCommunity(Community community) {
        ReportViewPolicyPreference viewPolicy = findViewPolicy(community);
        // Without a policy the catalogue default applies: visible.
        return viewPolicy == null ? isVisibleByDefaultForCommunities() : viewPolicy.isVisible();
    }

    /** @return true : un rapport du catalogue est visible des communautés qui ne l'ont pas caché */
    @Override
    public boolean isVisibleByDefaultForCommunities() {
        return true;
    }

    /** @return false : le catalogue ne se modifie pas */
    @Override
    public boolean isEditable() {
        return false;
    }

    /** @return true si le catalogue permet de personnaliser le rapport ({@code overridable}) */
    @Override
    public boolean isMetadataPreferenceable() {
        return metadata.isOverridable();
    }

    @Override
    public String getLabel() {
        return metadata.getLabel();
    }

    @Override
    public String getParentLabel() {
        return metadata.getLabel();
    }

    @Override
    public String getComment() {
        return metadata.getComment();
    }

    @Override
    public FileDescriptor getModel() {
        return getDefaultModel();
    }

    @Override
    public Format getDefaultFormat() {
        // A report without a usable default format logs a warning and yields null, so callers must
        // accept a null format.
        try {
            return metadata.getDefaultFormat().getFormat();
        } catch (MetadataException e) {
            LOGGER.warn("Pas de format par défaut pour le <report> id={} : {}", metadata.getId(), e.getMessage());
            return null;
        }
    }

    @Override
    public boolean isCompressed() {
        return metadata.isCompressed();
    }

    @Override
    public boolean isHeadless() {
        return metadata.isHeadless();
    }

    /** @return null : le rapport du catalogue n'a pas de propriétaire */
    @Override
    public String getOwnerName() {
        return null;
    }

    /** @return une configuration de l'utilisateur courant, sans valeur propre : celles du catalogue */
    @Override
    protected CustomReportConfiguration createDuplicate() {
        // The duplicate is owned by the current user and holds no values of its own. It has no
        // visibility policies, so it stays hidden from communities until it is made visible.
        return new CustomReportConfiguration(metadata, currentUser);
    }

    /** @return une politique de visibilité du rapport du catalogue pour ce propriétaire */
    @Override
    public ReportViewPolicyPreference createViewPolicy(Owner owner) {
        return new ReportViewPolicyPreference(owner, getReportId());
    }

    @Override
    public String toString() {
        return "MetadataReportConfiguration[" + getReportId() + "]";
    }
}
