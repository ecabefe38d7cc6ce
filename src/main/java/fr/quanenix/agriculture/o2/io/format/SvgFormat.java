/*
 * Fixed values for SVG images: extension "svg", MIME type image/svg+xml, with forced download and
 * raw data both false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class SvgFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "svg";
	}

	public String getMimeContentType() {
		return "image/svg+xml";
	}

	public boolean isForceDownload() {
		return false;
	}

	public boolean isRawData() {
		return false;
	}

}
