package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.metadata.MetadataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Report metadata.
 */
public class ReportMetadata implements Metadata {

    private static final long serialVersionUID = 1L;

    /**
     * The report unique identifier
     */
    protected String id;

    /**
     * Whether the report be overridable. If true, submodules can redefined
     * content by redefined all element or just some of them. If false all
     * element of the report must be defiened.
     * <ul>
     * <li>When the id is the same in a submodule : the submodule report must
     * contains all element, and this element override one given in the parent
     * module.</li>
     * <li>If there are two differrents id, in the same report, the parent
     * report element to override use the default value defined in this class.</li>
     * </ul>
     */
    protected boolean overridable = true;

    /**
     * The report attributes.
     */
    protected Map attributes;

    /**
     * The report engines.
     */
    protected Map engines;

    /**
     * The report targets.
     */
    protected Map targets;

    /**
     * The report resources.
     */
    protected Map resources;

    /**
     * Use to resolve EL expressions in attribute Values
     */
    protected transient MetadataELResolver metadataELResolver;

    /**
     * Gets the report unique identifier.
     *
     * @return the report unique identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the report unique identifier.
     *
     * @param id the report unique identifier
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Is the report overridable.
     *
     * @return the flag if overridable or not
     */
    public boolean isOverridable() {
        return overridable;
    }

    /**
     * Sets whether the report be overridable.
     *
     * @param overridable true if overridable or not
     */
    public void setOverridable(boolean overridable) {
        this.overridable = overridable;
    }

    /**
     * Gets the specification engines.
     *
     * @return the specification engines metadata
     */
    public Map getEngines() {
        return engines;
    }

    /**
     * Sets the specification engines.
     *
     * @param engines the specification engines metadata
     */
    public void setEngines(Map engines) {
        this.engines = engines;
    }

    /**
     * Gets the specification targets.
     *
     * @return the specification targets metadata
     */
    public Map getTargets() {
        return targets;
    }

    /**
     * Sets the specification targets.
     *
     * @param targets the specification targets metadata
     */
    public void setTargets(Map targets) {
        this.targets = targets;
    }

	/**
	 * Gets the attributes.
	 * 
	 * @return attributes
	 */
	public Map getAttributes() {
		return attributes;
	}

	/**
	 * Sets the attributes.
	 * 
	 * @param attributes
	 */
	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

    /**
     * Gets the resources.
     *
     * @return resources
     */
    public Map getResources() {
        return resources;
    }

    /**
     * Sets the resources.
     *
     * @param resources
     */
    public void setResources(Map resources) {
        this.resources = resources;
    }

	/**
	 * ToString method. Just return the report id.
	 * 
	 * @return the report id
	 */
	public String toString() {
		return id;
	}

	/**
	 * Get a specific attribute value.
	 * 
	 * @param key
	 *            attribute key to retrieve
	 * @return the attribute value for the key
	 */
	public String getAttribute(String key) {
		// Requires attributes to be non-null, so callers check it first. An absent key yields
		// null.
		AttributeMetadata attributeMetadata = (AttributeMetadata) getAttributes().get(key);
		if (attributeMetadata != null) {
			return attributeMetadata.getValue();
		}
		// no atribute defined
		return null;
	}

	/**
	 * Gets the report label attribute.
	 * 
	 * @return the report label
	 */
	public String getLabel() {
		if (attributes != null) {
			// The resolver receives null when no label attribute is defined.
			return getMetadataELResolver().resolve(getAttribute("label"));
		}
		return null;
	}

	/**
	 * Gets the output filename attribute.
	 * 
	 * @return the filename to give to the downloaded document
	 */
	public String getOutputFilename() {
		if (attributes == null) {
			return null;
		}
		return getMetadataELResolver().resolve(getAttribute("outputFilename"));
	}

	/**
	 * Gets the compressed status.
	 * 
	 * @return true if target from the metadata is compressed or not
	 */
	public boolean isCompressed() {
		if (attributes != null) {
			// Only "true", in any case, gives true. A missing or other value gives false.
			return Boolean.parseBoolean(getAttribute("compressed"));
		}
		return false;
	}

	/**
	 * Gets the headless status.
	 * 
	 * @return true if engine associated with the metadata should be run headless
	 */
	public boolean isHeadless() {
		if (attributes != null) {
			return Boolean.parseBoolean(getAttribute("headless"));
		}
		return false;
	}

	/**
     * Gets the data sources for report.
     * 
     * @return value if It exists
     */
	public String getDataSourceProvider() {
		if (attributes != null) {
			// Returned as stored, without EL resolution, unlike the label, output filename and
			// comment.
			return getAttribute("dataSourceProvider");
		}
		return null;
	}

	/**
	 * Gets the comment.
	 * 
	 * @return report comment
	 */
	public String getComment() {
		if (attributes != null) {
			return getMetadataELResolver().resolve(getAttribute("comment"));
		}
		return null;
	}

	/**
	 * Gets the default engine.
	 * 
	 * @return the default engine metadata of this report metadata using the following algorithm:
	 *         <ol>
	 *         <li>If there is only one engine, this is the default engine.</li>
	 *         <li>If there are multiple engines, engine with the
	 *         {@link FormatMetadata#isDefaultFormat()} flag.</li>
	 *         <li>In all other case, a {@link MetadataException} is raised.</li>
	 *         </ol>
	 * @throws MetadataException if no default engine could be found
	 */
	public EngineMetadata getDefaultEngine() throws MetadataException {
		if (engines == null || engines.isEmpty()) {
			throw new MetadataException(Messages.getMessage("metadata.report.ReportMetadata.engineNotFound") + id
					+ ")");
		}
		// A single engine is returned without checking its formats. With several engines, the
		// first one in map iteration order that owns any default-flagged format is returned.
		Iterator enginesIt = engines.values().iterator();

		// if there is only one engine, this is the default engine
		if (engines.size() == 1) {
			return (EngineMetadata) enginesIt.next();
		}

        // else look for default format
        while (enginesIt.hasNext()) {
            EngineMetadata engine = (EngineMetadata) enginesIt.next();
            Collection formats = engine.getFormats();
            // Engines without formats are skipped rather than causing a failure.
            if (formats != null) {
                Iterator formatsIt = formats.iterator();
                while(formatsIt.hasNext()) {
                    FormatMetadata format = (FormatMetadata) formatsIt.next();
                    if (format.isDefaultFormat()) {
                        return engine;
                    }
                }
            }
        }
		throw new MetadataException(Messages.getMessage("metadata.report.ReportMetadata.defaultEngineNotFound") + id
				+ ")");
	}

    /**
     * Gets the default engine metadata corresponding to the specified format.
     * 
     * If a default engine could not be found, a {@link MetadataException} is raised.
     * 
     * @param format the format
     * 
     * @return the default engine corresponding to the specified format
     * 
     * @throws NullPointerException if {@code format} parameter is null
     * 
     * @throws MetadataException if a default engine could not be found
     */
	public EngineMetadata getDefaultEngine(Format format) throws MetadataException {
        if (format == null) {
            throw new NullPointerException(Messages.getMessage("metadata.report.ReportMetadata.format"));
        }
        // Matches the format's class name against each FormatMetadata type, so types must be fully
        // qualified class names. The first engine in map order that has the format wins, and
        // default flags are ignored. Unlike the no-arg variant, a null engines map throws
        // NullPointerException.
        String formatType = format.getClass().getName();
		Iterator it = getEngines().values().iterator();
		while (it.hasNext()) {
			EngineMetadata engineMetadata = (EngineMetadata) it.next();
			Map formats = engineMetadata.getMapFormats();
			if (formats.containsKey(formatType)) {
				return engineMetadata;
			}
		}

        throw new MetadataException(Messages.getMessage("metadata.report.ReportMetadata.formatNotFpund") + formatType + ")");
    }

	/**
     * Gets the formats available for document generation of this report.
     * 
     * @return the formats available, or an empty set if no engine is defined
	 * @throws MetadataException if a format class is not found
	 */
    public Set getAvailableFormats() throws MetadataException {
        // Collections.EMPTY_SET is immutable, so callers must not add to the result.
        if (engines == null || engines.isEmpty()) {
			return Collections.EMPTY_SET;
        }
        
        // LinkedHashSet keeps engine order, then format order. Each getFormat call makes a new
        // instance, so duplicate types collapse only if Format defines equality.
        Set formats = new LinkedHashSet();
		Iterator enginesIt = engines.values().iterator();
        while (enginesIt.hasNext()) {
            EngineMetadata engine = (EngineMetadata) enginesIt.next();
            Collection formatsInEngine = engine.getFormats();
            if (formatsInEngine != null) {
                Iterator formatsInEngineIt = engine.getFormats().iterator();
                while(formatsInEngineIt.hasNext()) {
                    FormatMetadata format = (FormatMetadata) formatsInEngineIt.next();
                    // Instantiates every format class, so one bad class name fails the whole call.
                    formats.add(format.getFormat());
                }
            }
        }
        
        return formats;
    }
    
    /**
	 * Gets the default target of this report metadata.
	 * 
	 * @return the default target metadata of this report metadata using the following algorithm:
	 *         <ol>
	 *         <li>If there is only one target, this is the default target.</li>
	 *         <li>If there are multiple targets, target with the
	 *         {@link TargetMetadata#isDefaultTarget()} flag.</li>
	 *         <li>In other wise, a {@link MetadataException} is raised.</li>
	 *         </ol>
	 * @throws MetadataException if the default target cannot be found.
	 */
	public TargetMetadata getDefaultTarget() throws MetadataException {
		if (targets == null || targets.isEmpty()) {
			throw new MetadataException(Messages.getMessage("metadata.report.ReportMetadata.targetNotFound") + id
					+ ")");
		}
		// A single target is returned even without the default flag. Among several targets, the
		// first flagged one in map order wins.
		Iterator it = targets.values().iterator();

        // if there is only one target, this is the default target
        if (targets.size() == 1) {
            return (TargetMetadata) it.next();
        }

        // else look for default target
        while (it.hasNext()) {
            TargetMetadata target = (TargetMetadata) it.next();
            if (target.isDefaultTarget()) {
                return target;
            }
        }
        throw new MetadataException(Messages.getMessage("metadata.report.ReportMetadata.DefaultTargetNotFound") + id
                + ")");
    }

	/**
	 * Gets the default format metadata of this report metadata.
	 * 
	 * @return the default format metadata of this report metadata: the single
	 *         format if only one format is specified in the specification, the
	 *         format with default flag activated if several are specified, or
	 *         an exception if no default format.
	 * @throws MetadataException if the default format metadata is not found
	 */
	public FormatMetadata getDefaultFormat() throws MetadataException {
		// Passing true lets an engine whose only format is unflagged still yield that format. For
		// example, engines A and B with B owning a default pdf format gives B, then B's pdf.
		return getDefaultEngine().getDefaultFormat(true);
	}

	public String getModelName() {
		// Uses the model name of the first engine, in map order, that defines one.
		if (engines != null && !engines.isEmpty()) {
			Iterator it = engines.values().iterator();
			while (it.hasNext()) {
				EngineMetadata engine = (EngineMetadata) it.next();
				String modelName = engine.getModelName();
				if (modelName != null) {
					// fills up the modelName with any possibly stated parameters.
					return getMetadataELResolver().resolve(modelName);
				}
			}
		}
		return null;
	}

    /**
     * Gets the resources list of the report.
     * 
     * @throws MetadataException it the resource is not found 
     * @return the resources list, or null if no resources are defined
     */
    public List getResourcesList() throws MetadataException {
        // Returns null, not an empty list, when resources is unset. Null entries in the map are
        // skipped.
        if(resources != null) {
            List resourcesList = new ArrayList();
            Iterator resourcesIt = resources.values().iterator();
            ResourceMetadata resourceMetadata;
     
            while (resourcesIt.hasNext()) {
                resourceMetadata = (ResourceMetadata) resourcesIt.next();
                if (resourceMetadata != null) {
                    resourcesList.add(resourceMetadata.getResource());                    
                }
            }
            return resourcesList;
        } else {
            return null;
        }
    }

    /**
     * The resolver field is transient, so it is null after deserialization until set again. Until
     * then, getLabel, getOutputFilename, getComment and getModelName throw NullPointerException.
     */
    public MetadataELResolver getMetadataELResolver() {
		return metadataELResolver;
	}

	public void setMetadataELResolver(MetadataELResolver metadataELResolver) {
		this.metadataELResolver = metadataELResolver;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
