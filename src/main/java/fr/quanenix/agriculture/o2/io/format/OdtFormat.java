/*
 * Fixed values for the "odt" extension: MIME type application/vnd.oasis.opendocument.text, forced
 * download true and raw data false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class OdtFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "odt";
	}

	public String getMimeContentType() {
		return "application/vnd.oasis.opendocument.text";
	}

	public boolean isForceDownload() {
		return true;
	}

	public boolean isRawData() {
		return false;
	}

}
