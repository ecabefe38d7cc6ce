package fr.quanenix.agriculture.orion.preference.report;

import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.helper.CommonHelper;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.preference.Preference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preference wrapping metadata about an Orion report: label, comment, model, output format, compression, headless flag.
 *
 */
public class ReportMetadataPreference extends Preference {
	
	/**
	 * Slf4j logger<br>
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(ReportMetadataPreference.class);

	/**
	 * label attribute name<br>
	 */
	protected static final String LABEL_ATTRIBUTE_NAME = "label";

	/**
	 * comment attribute name<br>
	 */
	protected static final String COMMENT_ATTRIBUTE_NAME = "comment";

	/**
	 * default output format attribute name<br>
	 */
	protected static final String DEFAULT_FORMAT_ATTRIBUTE_NAME = "defaultFormat";

	/**
	 * compressed attribute name<br>
	 */
	protected static final String COMPRESSED_ATTRIBUTE_NAME = "compressed";
	
	/**
	 * hide header attribute name<br>
	 */
	protected static final String HEADLESS_ATTRIBUTE_NAME = "headless";

	/**
	 * model attribute name<br>
	 */
	protected static final String MODEL_ATTRIBUTE_NAME = "model";

	/**
	 * Text model as a file descriptor.
	 */
	private FileDescriptor model;

	/**
	 * Empty constructor<br>
	 */
	public ReportMetadataPreference() {
		super();
	}

	/**
	 * Construct a new preference bound to the given report.
	 * @param owner owner of the preferences.
	 * @param reportId id of the report to be associated with these preferences.
	 */
	public ReportMetadataPreference(Owner owner, String reportId) {
		super(owner, reportId);
	}

	/**
	 * Set report's label.
	 * @param label new label
	 */
	public void setLabel(String label) {
		// A label is required: null is rejected here, whereas setComment and setDefaultFormat
		// treat null as a request to remove the attribute.
		if (label == null) {
			throw new NullPointerException("label");
		}
        setAttributeValue(LABEL_ATTRIBUTE_NAME, label, String.class.getName());
	}

	/**
	 * Get report's label.
	 * @return label or null if not defined.
	 */
	public String getLabel() {
		return (String) getAttributeValue(LABEL_ATTRIBUTE_NAME);
	}

	/**
	 * Set report's comment.<br>
	 * Delete the previous comment if set to null or ""<br>
	 * @param comment new comment.
	 */
	public void setComment(String comment) {
		// Both null and "" remove the attribute, so getComment then returns null rather than an
		// empty string.
		if (CommonHelper.isEmpty(comment)) {
			this.getAttributesInfos().remove(COMMENT_ATTRIBUTE_NAME);
		}
		else {
			setAttributeValue(COMMENT_ATTRIBUTE_NAME, comment, String.class.getName());
		}
	}

	/**
	 * Get report's comment.
	 * @return comment or null if not defined.
	 */
	public String getComment() {
		return (String) getAttributeValue(COMMENT_ATTRIBUTE_NAME);
	}

	/**
	 * Set text model.
	 * @param model new model
	 */
	public void setModel(FileDescriptor model) {
		// The field is assigned before serializing, so getModel returns this same instance, even
		// when writing the attribute below fails and only logs.
		this.model = model;
		if (model == null) {
			this.getAttributesInfos().remove(MODEL_ATTRIBUTE_NAME);
		}
		else {
			try {
				// The model is stored as Java-serialized bytes tagged with the FileDescriptor
				// class name. A model that cannot be serialized raises an IOException, which is
				// logged, and the attribute is left unchanged.
				byte[] b = toByteArray(model);
				setAttributeValue(MODEL_ATTRIBUTE_NAME, b, FileDescriptor.class.getName());
			} catch (IOException e) {
				LOGGER.error("Failed to write model.", e);
			}
		}
	}

	/**
	 * Get text model.
	 * @return model if defined, null otherwise.
	 */
	public FileDescriptor getModel() {
		// The field is set only by setModel. Otherwise the attribute is decoded on every call,
		// returning a new instance each time without caching it.
		if (model != null) {
			return model;
		}
		else {
			if (getAttributeValue(MODEL_ATTRIBUTE_NAME) != null) {
				byte[] b = (byte[]) getAttributeValue(MODEL_ATTRIBUTE_NAME);
				try {
					// Read failures are logged and reported as null, the same as an undefined
					// model.
					return (FileDescriptor) toObject(b);
				} catch (IOException e) {
					LOGGER.error("Failed to read model.", e);
					return null;
				} catch (ClassNotFoundException e) {
					LOGGER.error("Failed to read model.", e);
					return null;
				}
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Set report's default output format.<br>
	 * @param format format id.
	 */
	public void setDefaultFormat(String format) {
		if (CommonHelper.isEmpty(format)) {
			this.getAttributesInfos().remove(DEFAULT_FORMAT_ATTRIBUTE_NAME);
		}
		else {
			setAttributeValue(DEFAULT_FORMAT_ATTRIBUTE_NAME, format, String.class.getName());
		}
	}

	/**
	 * Get report's default output format.
	 * @return default format id or null if not defined.
	 */
	public String getDefaultFormat() {
		return (String) getAttributeValue(DEFAULT_FORMAT_ATTRIBUTE_NAME);
	}

	/**
	 * Set if report's outputs must be compressed.<br>
	 * @param compressed if true, outputs will be zipped.
	 */
	public void setCompressed(Boolean compressed) {
		if (compressed == null) {
			getAttributesInfos().remove(COMPRESSED_ATTRIBUTE_NAME);
		}
		else {
			// Flags are stored as the text "true" or "false". The getters parse them back with
			// Boolean.valueOf, so any other stored text reads as false.
			setAttributeValue(COMPRESSED_ATTRIBUTE_NAME, compressed.toString(), String.class.getName());
		}
	}

	/**
	 * Get report's compressed flag. Indicate if report's outputs must be zipped.
	 * @return Compression status.
	 */
	public Boolean getCompressed() {
		// containsKey separates an absent flag, which returns null, from a stored false.
		if (getAttributesInfos().containsKey(COMPRESSED_ATTRIBUTE_NAME)) {
			return Boolean.valueOf((String)getAttributeValue(COMPRESSED_ATTRIBUTE_NAME));
		}
		else {
			return null;
		}
	}

	/**
	 * Get report's headless flag.
	 *
	 * @return the flag if it is defined, null otherwise.
	 */
	public Boolean getHeadless() {

		if (getAttributesInfos().containsKey(HEADLESS_ATTRIBUTE_NAME)) {
			return Boolean.valueOf((String)getAttributeValue(HEADLESS_ATTRIBUTE_NAME));
		}
		else {
			return null;
		}
	}

	/**
	 * Set report's headless flag.<br>
	 * Removes the flag if set to null.
	 *
	 * @param headless new headless flag.
	 */
	public void setHeadless(Boolean headless) {
		if (headless == null) {
			getAttributesInfos().remove(HEADLESS_ATTRIBUTE_NAME);
		}
		else {
			setAttributeValue(HEADLESS_ATTRIBUTE_NAME, headless.toString(), String.class.getName());
		}
	}

	/**
	 * Transform an object into a byte[].
	 * @param o object to transform
	 * @return byte array representing the object.
	 * @throws IOException I/O error occurs.
	 */
	private static byte[] toByteArray(Object o) throws IOException {
		ObjectOutputStream out = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			// The stream is closed before toByteArray so that the data it buffers is flushed into
			// the byte array first.
			out = new ObjectOutputStream(buffer);
			out.writeObject(o);
		} finally {
		    if (out != null) {
		        try {
					out.close();
				} catch (IOException e1) {
					// Not much to do here
				}
		    }
		}
		return buffer.toByteArray();
	}

	/**
	 * Transform a byte[] into an object.
	 * @param b byte array to transform
	 * @return object read from the byte array.
	 * @throws IOException I/O error occurs.
	 * @throws ClassNotFoundException Unknown class.
	 */
	private static Object toObject(byte[] b) throws IOException, ClassNotFoundException {
		ObjectInputStream in = null;
		try {
			ByteArrayInputStream buffer = new ByteArrayInputStream(b);
			in = new ObjectInputStream(buffer);
			// The stream is closed in finally whether readObject succeeds or throws.
			return in.readObject();
		} finally {
		    if (in != null) {
		        try {
					in.close();
				} catch (IOException e1) {
					// Not much to do here
				}
		    }
		}
	}
}
