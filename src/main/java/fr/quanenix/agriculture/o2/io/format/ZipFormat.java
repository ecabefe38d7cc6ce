/*
 * Fixed values for ZIP archives: extension "zip", MIME type application/zip, forced download true
 * and raw data false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class ZipFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "zip";
	}

	public String getMimeContentType() {
		return "application/zip";
	}

	public boolean isForceDownload() {
		return true;
	}

	public boolean isRawData() {
		return false;
	}

}
