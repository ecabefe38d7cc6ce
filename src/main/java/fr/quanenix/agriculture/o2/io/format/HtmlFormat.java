/*
 * Fixed values for HTML output: extension "html", MIME type text/html, with forced download and
 * raw data both false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class HtmlFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "html";
	}

	public String getMimeContentType() {
		return "text/html";
	}

	public boolean isForceDownload() {
		return false;
	}

	public boolean isRawData() {
		return false;
	}

}
