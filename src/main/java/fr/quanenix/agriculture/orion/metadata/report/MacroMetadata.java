/*
 * Holds a macro's class name, name, two flags and an ordered parameter list, and turns them into a
 * live Macro by reflection. getMacro builds an instance of the class named by type, then hands it
 * the name and the name-to-value map that getParametersValue derives from the parameter list; the
 * onModel and onResult flags are only stored here.
 */
package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.ors.Macro;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Macro metadata class
 * 
 */
public class MacroMetadata implements Metadata {

    private static final long serialVersionUID = 1L;
    protected String type;
    protected String name;
    protected Boolean onModel;
    protected Boolean onResult;
    protected List parameters;

    public List getParameters() {
	return parameters;
    }

    public void setParameters(List parameters) {
	this.parameters = parameters;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public Boolean getOnModel() {
	return onModel;
    }

    public void setOnModel(Boolean onModel) {
	this.onModel = onModel;
    }

    public Boolean getOnResult() {
	return onResult;
    }

    public void setOnResult(Boolean onResult) {
	this.onResult = onResult;
    }

    /**
     * Returns null rather than an empty map when no list is set; the LinkedHashMap keeps list
     * order, and a repeated name keeps its first position but takes the later value.
     */
    public LinkedHashMap getParametersValue() {
	LinkedHashMap parametersValue = null;
	if (getParameters() != null) {
	    parametersValue = new LinkedHashMap(getParameters().size());
	    for (int i = 0; i < getParameters().size(); i++) {
		ParameterMetadata parameterMetadata = (ParameterMetadata) getParameters()
			.get(i);
		parametersValue.put(parameterMetadata.getName(),
			parameterMetadata.getValue());
	    }
	}
	return parametersValue;
    }

    public Macro getMacro() throws MetadataException {
	try {
	    // Any failure here, such as an unknown or null type, a class without a usable no-argument
	    // constructor, or a class that is not a Macro, ends up as a MetadataException.
	    Macro macro = (Macro) Class
		    .forName(getType()).newInstance();
	    macro.setName(getName());
	    macro.setParameters(getParametersValue());
	    return macro;
	} catch (Exception e) {
	    throw new MetadataException(
		    Messages.getMessage("metadata.report.MacroMetadata.invalidMacroClassName"));
	}
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }
}
