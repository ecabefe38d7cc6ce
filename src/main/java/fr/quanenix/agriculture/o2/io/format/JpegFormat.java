/*
 * Fixed values for JPEG images: extension "jpeg", MIME type image/jpeg, with forced download and
 * raw data both false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class JpegFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "jpeg";
	}

	public String getMimeContentType() {
		return "image/jpeg";
	}

	public boolean isForceDownload() {
		return false;
	}

	public boolean isRawData() {
		return false;
	}

}
