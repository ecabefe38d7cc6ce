/*
 * Fixed values for PDF files: extension "pdf", MIME type application/pdf, with forced download and
 * raw data both false.
 */
package fr.quanenix.agriculture.o2.io.format;

public class PdfFormat extends AbstractFormat {

	private static final long serialVersionUID = 1L;

	public String getFileExtension() {
		return "pdf";
	}

	public String getMimeContentType() {
		return "application/pdf";
	}

	public boolean isForceDownload() {
		return false;
	}

	public boolean isRawData() {
		return false;
	}

}
