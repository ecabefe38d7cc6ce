/*
 * Maps an extension or file name to a new Format object by testing its ending against the
 * lowercase constants below, falling back to UnknownFormat. Each call builds a fresh instance, and
 * the class holds no state.
 */
package fr.quanenix.agriculture.o2.io.helper;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.format.CsvFormat;
import fr.quanenix.agriculture.o2.io.format.DocFormat;
import fr.quanenix.agriculture.o2.io.format.HtmlFormat;
import fr.quanenix.agriculture.o2.io.format.JpegFormat;
import fr.quanenix.agriculture.o2.io.format.OdtFormat;
import fr.quanenix.agriculture.o2.io.format.PdfFormat;
import fr.quanenix.agriculture.o2.io.format.PngFormat;
import fr.quanenix.agriculture.o2.io.format.RtfFormat;
import fr.quanenix.agriculture.o2.io.format.SvgFormat;
import fr.quanenix.agriculture.o2.io.format.SxwFormat;
import fr.quanenix.agriculture.o2.io.format.TxtFormat;
import fr.quanenix.agriculture.o2.io.format.UnknownFormat;
import fr.quanenix.agriculture.o2.io.format.XlsFormat;
import fr.quanenix.agriculture.o2.io.format.XmlFormat;
import fr.quanenix.agriculture.o2.io.format.ZipFormat;

public final class ExtensionsHelper {

	/**
	 * These lowercase tokens are the only suffixes recognised, and matching is case-sensitive, so
	 * "CSV" or "Report.PDF" fall through to UnknownFormat.
	 */
	public static final String TXT = "txt";
	public static final String CSV = "csv";
	public static final String DAT = "dat";
	public static final String PDF = "pdf";
	public static final String RTF = "rtf";
	public static final String XLS = "xls";
	public static final String DOC = "doc";
	public static final String HTML = "html";
	public static final String XML = "xml";
	public static final String SXW = "sxw";
	public static final String ODT = "odt";
	public static final String ZIP = "zip";
	public static final String PNG = "png";
	public static final String SVG = "svg";
	/**
	 * Only the four-letter spelling is listed, so "photo.jpg" yields UnknownFormat.
	 */
	public static final String JPEG = "jpeg";

	private ExtensionsHelper() {
		// Constructeur privé d'une classe utilitaire.
	}

	/**
	 * Construit un format selon une extension. Le format par défaut est {@link UnknownFormat}.
	 *
	 * @param extension
	 *            Extension associé au format.
	 * @return Le format associé à l'extension.
	 */
	public static Format getFormatForExtension(final String extension) {

		// A null extension skips every test and gets UnknownFormat.
		if (null != extension) {
			// endsWith needs no dot, so a full name, a path or a bare token all work; for example
			// "mydoc" ends with "doc" and yields DocFormat. No constant is a suffix of another, so
			// the order of these tests does not change the result.
			if (extension.endsWith(CSV)) {
				return new CsvFormat();
			} else if (extension.endsWith(DAT)) {
				return new CsvFormat();
			} else if (extension.endsWith(PDF)) {
				return new PdfFormat();
			} else if (extension.endsWith(RTF)) {
				return new RtfFormat();
			} else if (extension.endsWith(XLS)) {
				return new XlsFormat();
			} else if (extension.endsWith(DOC)) {
				return new DocFormat();
			} else if (extension.endsWith(HTML)) {
				return new HtmlFormat();
			} else if (extension.endsWith(XML)) {
				return new XmlFormat();
			} else if (extension.endsWith(SXW)) {
				return new SxwFormat();
			} else if (extension.endsWith(ODT)) {
				return new OdtFormat();
			} else if (extension.endsWith(ZIP)) {
				return new ZipFormat();
			}else if (extension.endsWith(TXT)){
				return new TxtFormat();
			}else if (extension.endsWith(SVG)){
				return new SvgFormat();
			}else if (extension.endsWith(JPEG)){
				return new JpegFormat();
			} else if (extension.endsWith(PNG)){
				return new PngFormat();
			}
		}
		// Reached for null and for unmatched endings, such as "docx" or "xhtm".
		return new UnknownFormat();
	}

}
