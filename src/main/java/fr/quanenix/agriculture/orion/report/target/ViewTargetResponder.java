package fr.quanenix.agriculture.orion.report.target;

import fr.quanenix.agriculture.o2.io.format.ZipFormat;
import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.ReportResult;
import fr.quanenix.agriculture.ors.reader.AbstractReportReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Répondeur de la cible {@link ViewTarget} : le document est gardé dans le lecteur de la requête (nom, contenu, type
 * et taille), d'où la vue l'envoie au navigateur. Plusieurs fichiers résultats sont remis ensemble dans une archive
 * ZIP.
 */
public class ViewTargetResponder extends TargetResponder {

	private static final long serialVersionUID = 1L;

	private final List<ReportResult> results = new ArrayList<ReportResult>();

	@Override
	protected void processResult(IReport report, ReportResult result, AbstractReportReader reader) {
		results.add(result);
	}

	@Override
	protected void completed(IReport report, AbstractReportReader reader) throws IOException {
		// With no result, the reader is not filled.
		if (results.isEmpty()) {
			return;
		}
		ReportResult document = results.get(0);
		String name = document.name;
		byte[] datas = document.data;
		String mimeContentType = getMimeContentType(name);
		// A single result is delivered as is, under its own name and type. Several results are
		// zipped, one entry per result, named after that result.
		if (results.size() > 1) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Closing the ZipOutputStream finishes the archive before the buffer is read.
			try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
				for (ReportResult result : results) {
					// Two results with the same name would make putNextEntry throw a ZipException.
					zip.putNextEntry(new ZipEntry(result.name));
					zip.write(result.data);
					zip.closeEntry();
				}
			}
			ZipFormat zipFormat = new ZipFormat();
			// The archive is named after the request correlation id, followed by a dot and the ZIP
			// format extension.
			name = report.getRequestCorrelationID() + "." + zipFormat.getFileExtension();
			datas = buffer.toByteArray();
			mimeContentType = zipFormat.getMimeContentType();
		}
		reader.setId(name);
		reader.setDatas(datas);
		reader.setContentLength(datas.length);
		reader.setMimeContentType(mimeContentType);
	}

	@Override
	protected void released() {
		// The list is emptied after every visit, successful or not, so the next visit starts with
		// no results.
		results.clear();
	}
}
