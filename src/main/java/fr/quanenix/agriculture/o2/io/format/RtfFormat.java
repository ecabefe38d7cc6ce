/*
 * Fixed values for the "rtf" extension: MIME type application/rtf, forced download true and raw
 * data false on every call.
 */
package fr.quanenix.agriculture.o2.io.format;

public class RtfFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "rtf";
	}

	public String getMimeContentType() {
		return "application/rtf";
	}

	public boolean isForceDownload() {
		return true;
	}

	public boolean isRawData() {
		return false;
	}

}
