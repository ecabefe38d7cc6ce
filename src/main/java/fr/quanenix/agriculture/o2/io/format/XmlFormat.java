/*
 * Fixed values for XML: extension "xml", MIME type text/xml, with both forced download and raw
 * data returning false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class XmlFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "xml";
	}

	public String getMimeContentType() {
		return "text/xml";
	}

	public boolean isForceDownload() {
		return false;
	}

	public boolean isRawData() {
		return false;
	}

}
