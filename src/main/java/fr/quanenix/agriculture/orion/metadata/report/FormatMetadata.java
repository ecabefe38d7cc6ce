package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.metadata.MetadataException;

/**
 * Format metadata class
 * 
 */
public class FormatMetadata implements Metadata {

    private static final long serialVersionUID = 1L;
    protected String type;
    /**
     * Boxed so that an unset flag stays null; isDefaultFormat reads null as false.
     */
    protected Boolean defaultFormat;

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

    public boolean isDefaultFormat() {
	// no default format defined, it's not a default format
	if (defaultFormat != null) {
	    return defaultFormat;
	}
	return false;
    }

    public void setDefaultFormat(Boolean defaultFormat) {
	this.defaultFormat = defaultFormat;
    }

    /**
     * Gets format for this format metadata.
     * 
     * @return the format of this format metadata
     * @throws MetadataException
     *             if the format class is not found
     */
    public Format getFormat() throws MetadataException {
	try {
	    // Each call returns a new instance of the class named by type. Any reflection failure
	    // becomes a MetadataException that names the type.
	    Format format = (Format) Class.forName(getType()).newInstance();

	    return format;
	} catch (Exception e) {
	    throw new MetadataException(
		    Messages.getMessage("metadata.report.FormatMetadata.invalidFormatClassName")
			    + " " + getType());
	}
    }
}
