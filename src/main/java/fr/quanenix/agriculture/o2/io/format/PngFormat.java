/*
 * Fixed values for PNG images: extension "png", MIME type image/png, with forced download and raw
 * data both false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class PngFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "png";
	}

	public String getMimeContentType() {
		return "image/png";
	}

	public boolean isForceDownload() {
		return false;
	}

	public boolean isRawData() {
		return false;
	}

}
