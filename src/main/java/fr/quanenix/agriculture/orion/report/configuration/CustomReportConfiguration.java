package fr.quanenix.agriculture.orion.report.configuration;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.preference.report.ReportMetadataPreference;
import fr.quanenix.agriculture.orion.preference.report.ReportViewPolicyPreference;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration de rapport personnalisée par un utilisateur à partir de la metadonnée d'un
 * rapport. Ses valeurs propres (libellé, commentaire, modèle, format par défaut, compression,
 * headless) sont retenues dans une {@link ReportMetadataPreference} possédée par l'utilisateur ;
 * une valeur qu'elle ne fixe pas est celle de la metadonnée. Elle n'est visible d'une communauté
 * que si elle a été rendue visible pour celle-ci.
 */
public class CustomReportConfiguration extends ReportConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomReportConfiguration.class);

    /** La préférence qui retient les valeurs de la configuration. */
    private final ReportMetadataPreference metadataPreference;

    /**
     * Nouvelle configuration personnalisée de l'utilisateur courant, sans valeur propre.
     *
     * @param metadata la metadonnée du rapport
     * @param currentUser l'utilisateur courant, propriétaire de la configuration
     */
    public CustomReportConfiguration(ReportMetadata metadata, Member currentUser) {
        // The preference is owned by the current user and keyed by the report id. It holds no
        // value of its own, so every getter falls back to the metadata.
        this(metadata, currentUser, new ReportMetadataPreference(currentUser, metadata.getId()), null);
    }

    /**
     * Configuration personnalisée retenue dans une préférence.
     *
     * @param metadata la metadonnée du rapport
     * @param currentUser l'utilisateur courant
     * @param metadataPreference la préférence qui retient les valeurs de la configuration
     * @param viewPolicies les politiques de visibilité de la configuration
     *            ({@link ReportViewPolicyPreference}), ou null
     */
    @SuppressWarnings("unchecked")
    public CustomReportConfiguration(ReportMetadata metadata, Member currentUser,
            ReportMetadataPreference metadataPreference, Collection viewPolicies) {
        super(metadata, currentUser);
        // Checked eagerly because the identifier, the owner and every value are read from the
        // preference.
        if (metadataPreference == null) {
            throw new NullPointerException("metadataPreference");
        }
        this.metadataPreference = metadataPreference;
        if (viewPolicies != null) {
            this.viewPolicies.addAll(viewPolicies);
        }
    }

    /**
     * @return la préférence qui retient les valeurs de la configuration
     */
    public ReportMetadataPreference getMetadataPreference() {
        return metadataPreference;
    }

    /**
     * @return l'identifiant de la préférence qui retient la configuration, null tant qu'elle
     *         n'est pas enregistrée
     */
    @Override
    public Serializable getIdentifier() {
        return metadataPreference.getIdentifier();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isOwnedByCurrentUser() {
        Owner owner = metadataPreference.getOwner();
        if (owner == null) {
            return false;
        }
        // Identity is checked first, then ids, so a Member loaded again from persistence still
        // counts as the owner. Two members with null ids match only by identity.
        if (owner == currentUser) {
            return true;
        }
        return owner.getId() != null && owner.getId().equals(currentUser.getId());
    }

    /** {@inheritDoc} */
    @Override
    public void setVisibleForCommunity(Community community, boolean visible) {
        // A policy is created only when none exists for the community. The created policy is
        // linked to this configuration's preference, which keeps it apart from the catalogue's
        // policies for the same report.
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
        // Without a policy the default applies, and for a custom configuration the default is
        // hidden.
        return viewPolicy == null ? isVisibleByDefaultForCommunities() : viewPolicy.isVisible();
    }

    /**
     * Une configuration personnalisée est cachée des communautés tant qu'elle n'est pas rendue
     * visible pour elles.
     *
     * @return false
     */
    @Override
    public boolean isVisibleByDefaultForCommunities() {
        return false;
    }

    /**
     * @return true si l'utilisateur courant possède la configuration
     */
    @Override
    public boolean isEditable() {
        return isOwnedByCurrentUser();
    }

    /**
     * Une configuration personnalisée peut à son tour être dupliquée.
     *
     * @return true
     */
    @Override
    public boolean isMetadataPreferenceable() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String getLabel() {
        String label = metadataPreference.getLabel();
        // A null label in the preference means the report's own label is shown.
        return label != null ? label : metadata.getLabel();
    }

    /**
     * @param label le libellé de la configuration
     */
    public void setLabel(String label) {
        metadataPreference.setLabel(label);
    }

    /**
     * @return le libellé du rapport dont la configuration est issue
     */
    @Override
    public String getParentLabel() {
        return metadata.getLabel();
    }

    /** {@inheritDoc} */
    @Override
    public String getComment() {
        String comment = metadataPreference.getComment();
        return comment != null ? comment : metadata.getComment();
    }

    /**
     * @param comment le commentaire de la configuration, null ou vide pour reprendre celui du rapport
     */
    public void setComment(String comment) {
        metadataPreference.setComment(comment);
    }

    /** {@inheritDoc} */
    @Override
    public FileDescriptor getModel() {
        FileDescriptor model = metadataPreference.getModel();
        return model != null ? model : getDefaultModel();
    }

    /**
     * @param model le modèle de la configuration, null pour reprendre celui du rapport
     */
    public void setModel(FileDescriptor model) {
        metadataPreference.setModel(model);
    }

    /**
     * @return le format retenu par la configuration s'il est parmi ceux du rapport, sinon le
     *         format par défaut du rapport (null si le rapport n'en a pas)
     */
    @Override
    public Format getDefaultFormat() {
        // The preference stores a format class name, not a Format. The name is matched against the
        // report's current formats, so a format the report no longer offers falls back to the
        // report default.
        String formatType = metadataPreference.getDefaultFormat();
        if (formatType != null) {
            for (Iterator it = getFormats().iterator(); it.hasNext();) {
                Format format = (Format) it.next();
                if (formatType.equals(format.getClass().getName())) {
                    return format;
                }
            }
        }
        // A MetadataException means the report has no usable default format. It is logged and null
        // is returned instead of propagating.
        try {
            return metadata.getDefaultFormat().getFormat();
        } catch (MetadataException e) {
            LOGGER.warn("Pas de format par défaut pour le <report> id={} : {}", metadata.getId(), e.getMessage());
            return null;
        }
    }

    /**
     * @param format le format par défaut de la configuration, null pour reprendre celui du rapport
     */
    public void setDefaultFormat(Format format) {
        metadataPreference.setDefaultFormat(format == null ? null : format.getClass().getName());
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCompressed() {
        Boolean compressed = metadataPreference.getCompressed();
        return compressed != null ? compressed.booleanValue() : metadata.isCompressed();
    }

    /**
     * @param compressed la compression des sorties, null pour reprendre celle du rapport
     */
    public void setCompressed(Boolean compressed) {
        metadataPreference.setCompressed(compressed);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isHeadless() {
        Boolean headless = metadataPreference.getHeadless();
        return headless != null ? headless.booleanValue() : metadata.isHeadless();
    }

    /**
     * @param headless le mode headless, null pour reprendre celui du rapport
     */
    public void setHeadless(Boolean headless) {
        metadataPreference.setHeadless(headless);
    }

    /**
     * @return le nom du propriétaire de la configuration
     */
    @Override
    public String getOwnerName() {
        Owner owner = metadataPreference.getOwner();
        return owner == null ? null : owner.getName();
    }

    /**
     * @return une nouvelle configuration de l'utilisateur courant, de mêmes valeurs propres
     */
    @Override
    protected CustomReportConfiguration createDuplicate() {
        ReportMetadataPreference copy = new ReportMetadataPreference(currentUser, metadata.getId());
        // Copies the effective label. When the preference has no label, the copy gets the report's
        // current label as its own value and keeps it even if the report label changes later.
        if (getLabel() != null) {
            copy.setLabel(getLabel());
        }
        // The other values are copied raw, nulls included, so values inherited from the report
        // stay inherited in the copy. No visibility policies are passed, so the duplicate starts
        // hidden from every community.
        copy.setComment(metadataPreference.getComment());
        copy.setModel(metadataPreference.getModel());
        copy.setDefaultFormat(metadataPreference.getDefaultFormat());
        copy.setCompressed(metadataPreference.getCompressed());
        copy.setHeadless(metadataPreference.getHeadless());
        return new CustomReportConfiguration(metadata, currentUser, copy, null);
    }

    /** {@inheritDoc} */
    @Override
    public ReportViewPolicyPreference createViewPolicy(Owner owner) {
        // Linking the policy to this preference ties it to this configuration. The DAO matches
        // policies to custom configurations by that preference's id.
        return new ReportViewPolicyPreference(owner, getReportId(), metadataPreference);
    }
}
