package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.orion.metadata.ThemeMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Root of metadata containing theme, context and reports.
 */
public class ReportsMetadata implements Metadata {

    private static final long serialVersionUID = 1L;
    /**
     * The themes that contains context and references to reports specification.
     */
    protected Collection themes;

    /**
     * The contexts.
     */
    protected Map contexts;

    /**
     * Cache to get the reports metadata faster.
     */
    protected Map<String, ReportMetadata> reportMetadataCache;

    /**
     * Default constructor.
     */
    public ReportsMetadata() {
        this.themes = new ArrayList();
        this.contexts = new HashMap();
        // Initial capacity is 25. ConcurrentHashMap rejects null keys, so getReportMetadata(null)
        // throws NullPointerException.
        this.reportMetadataCache = new ConcurrentHashMap<String, ReportMetadata>(
                25);
    }

    /**
     * Gets the contexts.
     *
     * @return the contexts
     */
    public Map getContexts() {
        return contexts;
    }

    /**
     * Sets the contexts.
     *
     * @param contexts the contexts
     */
    public void setContexts(Map contexts) {
        this.contexts = contexts;
    }

    /**
     * Gets the themes.
     *
     * @return the themes
     */
    public Collection getThemes() {
        return themes;
    }

    /**
     * Sets the themes.
     *
     * @param themes the themes
     */
    public void setThemes(Collection themes) {
        this.themes = themes;
    }

    /**
     * From a context Id, look for a hierarchy of metadata context and report.
     *
     * The search walks from the given contextId to its parent and the parent
     * of parent, until no more parent exists.
     *
     * @param contextId the context id
     * @return a Collection of ReportMetadata.
     * @throws MetadataException if it does not return any {@link ReportMetadata}
     */
    public Collection getInheritedReportMetadatas(String contextId) throws MetadataException {
        // looking for the set of flat reports metadata for provided context
        String currentContextId;
        // A null contextId throws NullPointerException here.
        currentContextId = new String(contextId);
        List reportMetadatas = new ArrayList();
        
        // Walks parent ids until one is missing from contexts. Parent ids must not form a cycle,
        // or this loop never ends.
        while (getContexts().get(currentContextId) != null) {
            ContextMetadata contextMetadata = (ContextMetadata) getContexts().get(currentContextId);

            // Inserting at index 0 puts ancestor reports first while keeping each context's own
            // order. For example, child C with parent P gives P's reports, then C's.
            reportMetadatas.addAll(0, getReportMetadatas(contextMetadata));
            currentContextId = contextMetadata.getParentId();
        }
        // Thrown both when the context is unknown and when the whole chain holds no report
        // references.
        if (reportMetadatas.size() == 0) {
            throw new MetadataException(Messages.getMessage("metadata.report.ReportsMetadata.contextMetadataNotFound") + contextId + Messages.getMessage("metadata.report.ReportsMetadata.noReportRefMatch"));
        }
        return reportMetadatas;
    }

    /**
     * Gets reports metadata fro a contexrt metadata
     *
     * @param contextMetadata context metadata
     * @throws MetadataException if a referenced {@link ReportMetadata} is not found
     */
    private Collection getReportMetadatas(ContextMetadata contextMetadata) throws MetadataException {
        Collection reportMetadatas = new ArrayList();
        Iterator iter = contextMetadata.getReportsRefs().iterator();
        while (iter.hasNext()) {
            ReportRefMetadata reportRefMetadata = (ReportRefMetadata) iter.next();
            // Each reference must resolve to exactly one report, otherwise the whole lookup fails.
            ReportMetadata reportMetadata = getReportMetadata(reportRefMetadata.getValue());
            reportMetadatas.add(reportMetadata);
        }
        return reportMetadatas;
    }

    /**
     * Gets the report metadata which the id passed in parameter.
     *
     * @param id report metadata id
     * @return the report metadata
     * @throws MetadataException if the report metadata is not found
     */
    public ReportMetadata getReportMetadata(String id) throws MetadataException {

        // Only successful lookups are cached, so misses and duplicates rescan every theme each
        // time. The cache is never cleared, so later changes to themes are not seen for ids
        // already cached.
        ReportMetadata cachedReportMetadata = reportMetadataCache.get(id);

        if (cachedReportMetadata != null) {
            return cachedReportMetadata;
        } else {
            Collection tempo = new ArrayList();
            Iterator iterator = getThemes().iterator();
            while (iterator.hasNext()) {
                ThemeMetadata themeMetadata = (ThemeMetadata) iterator.next();
                Collection reportMetadatas = themeMetadata.getMetadatas();
                Iterator iter = reportMetadatas.iterator();
                while (iter.hasNext()) {
                    ReportMetadata reportMetadata = (ReportMetadata) iter.next();
                    // Every report in every theme must have a non-null id here.
                    if (reportMetadata.getId().equals(id)) {
                        tempo.add(reportMetadata);
                    }
                }
            }
            if (tempo.isEmpty()) {
                // no report found
                throw new MetadataException(Messages.getMessage("metadata.report.ReportsMetadata.reportMetadataNotFound") + id);
            } else if (tempo.size() == 1) {
                // Report found
                cachedReportMetadata = (ReportMetadata) tempo.iterator().next();
                reportMetadataCache.put(id, cachedReportMetadata);

                return cachedReportMetadata;
            } else {
                // Duplicate report
                throw new MetadataException(Messages.getMessage("metadata.report.ReportsMetadata.reportMetadataDuplicate") + id);
            }
        }
    }

    /**
     * Gets context metadata which has ths id in parameter.
     * 
     * @param contextId id of context
     * @return the context metadata
     * @throws MetadataException if context metadata is not found
     */
    public ContextMetadata getContextMetadata(String contextId) throws MetadataException {
        ContextMetadata contextMetadata = (ContextMetadata) getContexts().get(contextId);
        if (contextMetadata == null) {
            throw new MetadataException(Messages.getMessage("metadata.report.ReportsMetadata.contextNotFound") + contextId);
        }
        return contextMetadata;
    }

    /**
     * Gets the list of all report metadata. Duplicates id are not removed.
     *
     * @return the list of all report metadata
     */
    public Set getAllReportMetadata() {
        // ReportMetadata does not override equals. Distinct reports sharing an id are therefore
        // all kept, and only the same object added twice collapses.
        Set allReports = new LinkedHashSet();
        if (themes != null) {
            Iterator themesIt = themes.iterator();
            while (themesIt.hasNext()) {
                ThemeMetadata theme = (ThemeMetadata) themesIt.next();
                Collection reportsInTheme = theme.getMetadatas();
                if (reportsInTheme != null) {
                    Iterator reportsIt = reportsInTheme.iterator();
                    while(reportsIt.hasNext()) {
                        allReports.add((ReportMetadata)reportsIt.next());
                    }
                }
            }
        }
        return allReports;
    }
}
