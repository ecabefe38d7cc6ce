/*
 * Fixed values for plain text: extension "txt", MIME type text/plain, raw data true but forced
 * download false, like TxtFormat.
 */
package fr.quanenix.agriculture.o2.io.format;

public class RawTxtFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "txt";
	}

	public String getMimeContentType() {
		return "text/plain";
	}

	public boolean isForceDownload() {
		return false;
	}

	public boolean isRawData() {
		return true;
	}

}
