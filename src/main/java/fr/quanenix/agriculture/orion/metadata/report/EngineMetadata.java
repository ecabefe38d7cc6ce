package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.orion.helper.CommonHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.orion.report.Engine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Describes one report engine. Its type holds the engine's fully qualified class name, which
 * getEngine instantiates by reflection.
 */
public class EngineMetadata implements Metadata {

    private static final long serialVersionUID = 1L;

    private static final String MODEL_NAME_PARAMETER_NAME = "modelName";
    protected String type;
    protected Map parameters;
    protected Collection formats;
    protected Collection macros;

    public Collection getMacros() {
	return macros;
    }

    public void setMacros(Collection macros) {
	this.macros = macros;
    }

    public Collection getFormats() {
	return formats;
    }

    /**
     * Indexes formats by their type. A later format with the same type replaces an earlier one.
     * The formats collection must not be null here.
     */
    public Map getMapFormats() {
	Map returnedMap = new HashMap();
	Iterator iter = getFormats().iterator();
	while (iter.hasNext()) {
	    FormatMetadata formatMetadata = (FormatMetadata) iter.next();
	    returnedMap.put(formatMetadata.getType(), formatMetadata);
	}
	return returnedMap;
    }

    public void setFormats(Collection formats) {
	this.formats = formats;
    }

    public Map getParameters() {
	return parameters;
    }

    public void setParameters(Map parameters) {
	this.parameters = parameters;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    @Override
    public String toString() {
	return type;
    }

    /**
     * Returns null rather than an empty map when no parameters are set. The map's own keys are
     * ignored, and each entry is re-keyed by the parameter's name.
     */
    public Map getParametersValue() {
	Map parametersValue = null;
	if (getParameters() != null) {
	    parametersValue = new HashMap();
	    Iterator iter = getParameters().values().iterator();
	    while (iter.hasNext()) {
		ParameterMetadata parameterMetadata = (ParameterMetadata) iter
			.next();
		parametersValue.put(parameterMetadata.getName(),
			parameterMetadata.getValue());
	    }
	}
	return parametersValue;
    }

    /**
     * Gets the default format or the single format of the engine metadata.
     * 
     * @param singleIsDefault
     *            if true, single format is used even if the default is not
     *            defined
     * @return the defalut format of the engine metadata
     * @throws MetadataException
     *             if none are found
     */
    public FormatMetadata getDefaultFormat(boolean singleIsDefault)
	    throws MetadataException {
	FormatMetadata formatMetadata = null;

	// The first format flagged as default wins, in collection order.
	Iterator iter = getFormats().iterator();

	while (iter.hasNext()) {
	    formatMetadata = (FormatMetadata) iter.next();
	    if (formatMetadata.isDefaultFormat()) {
		return formatMetadata;
	    }
	}

	// After the loop, formatMetadata holds the last element seen. With exactly one format that is
	// the single format, even though it is not flagged. With no formats it is null, so the
	// exception is thrown.
	if (getFormats().size() == 1 && singleIsDefault) {
	    return formatMetadata;
	} else {
	    throw new MetadataException(
		    Messages.getMessage("metadata.report.EngineMetadata.defaultFormatNotFound"));
	}
    }

    /**
     * Gets engine for this engine metadata.
     * 
     * @return the engine type of this engine metadata
     * @throws MetadataException
     *             if the engine is not found for this metadata
     */
    public Engine getEngine() throws MetadataException {
	try {
	    // The type needs a public no-arg constructor. Any failure here, including one from
	    // addParamaters or from building a macro, is reported as an invalid engine class name.
	    Engine engine = (Engine) Class.forName(getType()).newInstance();
	    engine.addParamaters(getParametersValue());

	    Collection macrosMetaData = getMacros();
	    if (!CommonHelper.isEmpty(macrosMetaData)) {
		Iterator iter = macrosMetaData.iterator();
		while (iter.hasNext()) {
		    MacroMetadata macroMetadata = (MacroMetadata) iter.next();
		    engine.addMacro(macroMetadata.getMacro());
		}
	    }

	    return engine;
	} catch (Exception e) {
	    throw new MetadataException(
		    Messages.getMessage("metadata.report.EngineMetadata.invalidEngineClassName")
			    + " " + getType());
	}
    }

    /**
     * Gets modelName for this engine metadata.
     * 
     * @return the modelName of this engine metadata
     */
    public String getModelName() {
	// Unlike getParametersValue, this expects the parameter map to be keyed by parameter name.
	if (parameters != null
		&& parameters.containsKey(MODEL_NAME_PARAMETER_NAME)) {
	    ParameterMetadata parameter = (ParameterMetadata) parameters
		    .get(MODEL_NAME_PARAMETER_NAME);
	    return parameter.getValue();
	} else {
	    return null;
	}
    }
}
