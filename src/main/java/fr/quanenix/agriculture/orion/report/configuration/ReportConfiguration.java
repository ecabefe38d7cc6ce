package fr.quanenix.agriculture.orion.report.configuration;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.FormatsHolder;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ResourceMetadata;
import fr.quanenix.agriculture.orion.metadata.report.TargetMetadata;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.preference.report.ReportViewPolicyPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration d'affichage d'un rapport. Cette classe contient les parametres
 * necessaires pour produire le rapport : modele, format de sortie, compression des fichiers et
 * politiques de visibilite.
 */
public abstract class ReportConfiguration implements FormatsHolder, PersistentEntity {

    /**
     * Extrait le nom du fichier depuis un chemin d'acces.
     * 
     * @param filePath Le chemin d'acces au fichier
     * @return null si filePath=null, sinon le nom du fichier.
     */
    protected static String extractFileName(String filePath) {

        // A null path gives a null name, so getDefaultModel never reaches here with null.
        if (filePath == null) {
            return null;
        }

        // Only '/' is treated as a separator: "models/sales/report.jrxml" gives "report.jrxml",
        // and a path without '/' is returned whole.
        int nameIndex = filePath.lastIndexOf("/");

        if (nameIndex != -1) {

            return filePath.substring(nameIndex + 1);
        } else {

            return filePath;
        }
    }

    /** Logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportConfiguration.class);

    /** La metadonnee du rapport */
    protected final ReportMetadata metadata;

    /** Utilisateur courant */
    protected final Member currentUser;

    /**
     * Raw set of ReportViewPolicyPreference. findViewPolicy expects at most one entry per owner
     * id, and the first match wins.
     */
    protected final Set viewPolicies;

    /**
     * Constructeur.
     * 
     * @param metadata La metadonnee du rapport à associer à cette configuration
     * @param currentUser L'utilisateur courant
     */
    protected ReportConfiguration(ReportMetadata metadata, Member currentUser) {

        // Fails fast with the argument name so that no later call has to null-check metadata or
        // currentUser.
        if (metadata == null) {
            throw new NullPointerException("metadata");
        }
        if (currentUser == null) {
            throw new NullPointerException("currentUser");
        }
        this.metadata = metadata;
        this.currentUser = currentUser;
        viewPolicies = new HashSet();
    }

    /** {@inheritDoc} */
    @Transactional
    public boolean isTransient() {

        return getIdentifier() == null;
    }

    /** {@inheritDoc} */
    public Serializable getIdentifier() {

        return this;
    }

    /**
     * @return L'utilisateur courant.
     */
    public final Member getCurrentUser() {

        return currentUser;
    }

    /**
     * Renvoie l'identifiant technique de la metadonnee associee a la configuration.
     * 
     * @return L'identifiant technique du <report> liee dans la metadonnee.
     */
    public final String getReportId() {

        return metadata.getId();
    }

    /**
     * Returns the live set, so callers that add or remove policies change this configuration
     * directly.
     */
    public final Set getViewPolicies() {

        return viewPolicies;
    }

    /**
     * Rend le rapport visible ou invisible pour l'utilisateur courant.
     * 
     * @param visible TRUE pour afficher le rapport, FALSE pour le cacher
     */
    public void setVisibleForCurrentUser(boolean visible) {

        // The policy is created only when none exists for the user's id, and it is added to the
        // set before its flag is set. Repeated calls therefore keep a single policy per user.
        ReportViewPolicyPreference viewPolicy = findViewPolicy(currentUser);

        if (viewPolicy == null) {

            viewPolicy = createViewPolicy(currentUser);
            viewPolicies.add(viewPolicy);
        }
        viewPolicy.setVisible(visible);
    }

    /**
     * @return TRUE si le rapport est visible pour l'utilisateur courant, FALSE autrement.
     */
    @Transactional(readOnly = true)
    public boolean isVisibleForCurrentUser() {

        ReportViewPolicyPreference viewPolicy = findViewPolicy(currentUser);

        // Without a policy of their own, the report is visible to the current user.
        return viewPolicy == null ? true : viewPolicy.isVisible();
    }

    /**
     * @return TRUE si l'utilisateur courant a le droit d'admistrer la configuration d'affichage du rapport.
     */
    public abstract boolean isOwnedByCurrentUser();

    /**
     * Rend le rapport visible ou invisible pour une communaute.
     * 
     * @param community La communaute
     * @param visible TRUE pour afficher le rapport, FALSE pour le cacher
     */
    public abstract void setVisibleForCommunity(Community community, boolean visible);

    /**
     * @param community la communaute
     * @return TRUE si le rapport est visible pour la communaute en parametre, FALSE autrement.
     */
    public abstract boolean isVisibleForCommunity(Community community);

    /**
     * @return TRUE si le rapport est visible par defaut pour les communautes, FALSE autrement.
     */
    public abstract boolean isVisibleByDefaultForCommunities();

    public ReportViewPolicyPreference getViewPolicyForCommunity(Community community) {

        // Null when the community has no policy in the set.
        return findViewPolicy(community);
    }

    /**
     * @return Une description recapitulative de la configuration d'affichage du rapport pour les communautes.
     */
    public String getVisibilityForCommunitiesDescription() {

        StringBuffer sb = new StringBuffer();

        // The prefix depends on the community default: visible by default takes the
        // "hiddenCommunity" message, otherwise the "enabledForCommunity" one. The names that
        // follow are the communities that have a policy.
        if (isVisibleByDefaultForCommunities()) {

            sb.append(Messages.getMessage("report.configuration.ReportConfiguration.hiddenCommunity"));
        } else {

            sb.append(Messages.getMessage("report.configuration.ReportConfiguration.enabledForCommunity"));
        }

        sb.append(" ");

        Iterator it = viewPolicies.iterator();

        int count = 0;

        while (it.hasNext()) {

            ReportViewPolicyPreference vp = (ReportViewPolicyPreference) it.next();

            // User policies sit in the same set and are skipped here. Only community owners are
            // listed.
            if (vp.getOwner() instanceof Community) {

                if (count > 0) {
                    sb.append(", ");
                }
                sb.append(vp.getOwner().getName());
                count++;
            }
        }

        // "--" marks a list with no community policy, so the prefix is never left dangling.
        if (count == 0) {
            sb.append("--");
        }

        return sb.toString();
    }

    public String getCommunitiesListAsString() {

        // Same listing as the description but without prefix or "--". It gives an empty string
        // when no community has a policy.
        StringBuffer sb = new StringBuffer();
        Iterator it = viewPolicies.iterator();

        int count = 0;

        while (it.hasNext()) {

            ReportViewPolicyPreference vp = (ReportViewPolicyPreference) it.next();

            if (vp.getOwner() instanceof Community) {

                if (count > 0) {
                    sb.append(", ");
                }
                sb.append(vp.getOwner().getName());
                count++;
            }
        }

        return sb.toString();
    }

    /**
     * @return TRUE si ce report peut etre modifie par son utilisateur proprietaire, FALSE autrement.
     */
    public abstract boolean isEditable();

    /**
     * @return TRUE si cette configuration de rapport peut faire l'objet d'un duplication, FALSE autrement.
     */
    public abstract boolean isMetadataPreferenceable();

    /**
     * @return Le nom du rapport.
     */
    public abstract String getLabel();

    /**
     * @return Le nom du categorie du <report>.
     */
    public abstract String getParentLabel();

    /**
     * @return la description du rapport.
     */
    public abstract String getComment();

    /**
     * @return le fichier modele de rapport.
     */
    public FileDescriptor getDefaultModel() {

        FileDescriptor model = null;

        // With no model name in the metadata there is no default model and null is returned.
        if (metadata.getModelName() != null) {

            model = new FileDescriptor();
            model.setFileName(extractFileName(metadata.getModelName()));
            model.setFilePath(metadata.getModelName());
        }

        return model;
    }

    /**
     * @return le fichier modele de rapport courant du <report> (si editable = true).
     */
    public abstract FileDescriptor getModel();

    /**
     * @return le format de sortie utilise pour l'affichage des rapports.
     */
    public abstract Format getDefaultFormat();

    /**
     * @return TRUE si la sortie du rapport est compressee, FALSE autrement.
     */
    public abstract boolean isCompressed();

    /**
     * @return TRUE si l'headless est activé pour la production du rapport, FALSE autrement.
     */
    public abstract boolean isHeadless();

    /**
     * @return Le nom du proprietaire du <report>.
     */
    public abstract String getOwnerName();

    /** {@inheritDoc} */
    public Collection getFormats() {

        try {

            // Copied into a new list, so callers may modify the result without touching the
            // metadata's collection.
            return new ArrayList(metadata.getAvailableFormats());

        } catch (MetadataException e) {

            LOGGER.warn("Erreur de configuration dans la liste des formats du <report> id={}. Cause :  {}", metadata.getId(),
                    e.getMessage());

            // A configuration error does not stop the display; it is logged and no format is
            // offered. The empty list is shared and immutable, so callers must not add to it.
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * @return formats disponible.
     */
    public String getFormatsAsString() {

        StringBuffer s = new StringBuffer();

        Collection formats = getFormats();

        Iterator it = formats.iterator();

        while (it.hasNext()) {

            Format format = (Format) it.next();

            // The message key is the format's class name, so each Format subclass needs its own
            // entry in the messages.
            s.append(Messages.getMessage(format.getClass().getName()));

            // The separator goes only between items: two formats give "A, B".
            if (it.hasNext()) {

                s.append(", ");
            }
        }

        return s.toString();
    }

    /**
     * @return la collection des targets geree dans le <report> (type Collection d'objets Target).
     */
    public Collection getTargets() {

        // Any failure while reading the targets yields an empty list. Targets collected before the
        // failure are discarded.
        try {
            List targets = new LinkedList();

            Iterator it = metadata.getTargets().values().iterator();

            while (it.hasNext()) {
                targets.add(((TargetMetadata) it.next()).getTarget());
            }
            return targets;

        } catch (Exception e) {

            return Collections.EMPTY_LIST;
        }
    }

    /**
     * @return une liste des resources disponibles pour le <report>.
     */
    public List getResources() {

        // As with targets, any exception yields an empty list rather than a partial one.
        try {
            List resources = new ArrayList();

            Iterator it = metadata.getResources().values().iterator();

            while (it.hasNext()) {
                resources.add(((ResourceMetadata) it.next()).getResource());
            }

            return resources;

        } catch (Exception e) {

            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Cree une nouvelle instance eligible au deversement de cette configuration de rapport pour l'utilisateur en session.
     * 
     * @return Une configuration de rapport affiche pour l'utilisateur en session.
     */
    @Transactional
    public final CustomReportConfiguration duplicate() {

        // The check comes before createDuplicate, so subclasses never have to handle a
        // non-duplicable report.
        if (!isMetadataPreferenceable()) {

            throw new UnsupportedOperationException(Messages.getMessage("report.configuration.ReportConfiguration.noneDuplicableReport"));
        }

        return createDuplicate();
    }

    /**
     * @return la metadonnee du rapport affiche par cette configuration
     */
    public final ReportMetadata getMetadata() {

        return metadata;
    }

    //
    // ASSOCIATIONS DETACHED
    //

    /**
     * Casse les associations bidirectionnelles detachees de ce report.
     */
    @Transactional
    public void breakAssociations() {

    }

    /**
     * @return une copie de cette configuration de rapport.
     */
    protected abstract CustomReportConfiguration createDuplicate();

    //
    // POLITIQUE DE VISIBILITE
    //

    /**
     * @param owner propriétaire
     * @return une nouvelle politique de visibilité pour le propriétaire en paramètre.
     */
    public abstract ReportViewPolicyPreference createViewPolicy(Owner owner);

    /**
     * La politique de visibilité est identifié de manière unique par sa clé composite {owner, rapport}
     * 
     * @param owner propriétaire
     * @return La politique de visibilité associée au propriétaire en paramètre, null si aucune.
     */
    @Transactional(readOnly = true)
    protected ReportViewPolicyPreference findViewPolicy(Owner owner) {

        ReportViewPolicyPreference preference = null;

        // An empty set skips the scan. A null owner, or one with a null id, still fails on the
        // comparison when the set is not empty.
        if (!viewPolicies.isEmpty()) {

            Iterator it = viewPolicies.iterator();

            while (it.hasNext()) {

                ReportViewPolicyPreference vp = (ReportViewPolicyPreference) it.next();

                // Owners are matched by id, not by instance, so a detached or reloaded owner still
                // finds its policy.
                if (owner.getId().equals(vp.getOwner().getId())) {

                    preference = vp;
                    break;
                }
            }
        }

        return preference;
    }
}
