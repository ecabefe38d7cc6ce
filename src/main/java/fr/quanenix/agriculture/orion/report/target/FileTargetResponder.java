package fr.quanenix.agriculture.orion.report.target;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.helper.FileHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.ReportResult;
import fr.quanenix.agriculture.ors.defaults.DefaultReportRequest;
import fr.quanenix.agriculture.ors.reader.AbstractReportReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Répondeur de la cible {@link FileTarget} : chaque fichier résultat est écrit dans le service de fichiers des
 * rapports (paramètres de la requête : fabrique, adresse, dossier), sous le nom de fichier du rapport suivi de
 * l'extension du résultat. Le lecteur de la requête donne ensuite le chemin du (premier) fichier écrit, son type et
 * sa taille ; son service de fichiers permet de le relire.
 */
public class FileTargetResponder extends TargetResponder {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(FileTargetResponder.class);

	private transient FileService fileService;

	private String firstPath;

	private long firstLength;

	private final Set<String> fileNames = new HashSet<String>();

	@Override
	protected void processResult(IReport report, ReportResult result, AbstractReportReader reader) throws IOException {
		DefaultReportRequest request = (DefaultReportRequest) report.getOriginatingRequest();
		// This is checked before any service is created, so a request without file service
		// parameters fails with an IOException.
		if (request.getFileServiceParameters() == null) {
			throw new IOException(Messages.getMessage("report.target.FileTargetResponder.noFileService"));
		}
		// The service is created and connected once per responder, then reused for every result
		// until released() disconnects and drops it.
		if (fileService == null) {
			fileService = request.createFileService();
			fileService.connect();
		}
		Object folder = request.getFileServiceParameters().get(DefaultReportRequest.FILE_SERVICE_FOLDER);
		// A null or empty folder writes at the root of the service. For example, folder "out" and
		// file "r.pdf" give "out/r.pdf".
		String path = (folder == null || folder.toString().isEmpty() ? "" : folder + "/") + getFileName(result);
		// A write that returns false becomes an IOException, which ends the visit without
		// completed() being called.
		if (!fileService.writeFile(result.data, path)) {
			throw new IOException(Messages.getMessage("report.target.FileTargetResponder.writeFailed") + path);
		}
		LOGGER.info("Rapport écrit dans le service de fichiers : {} ({} octets)", path, result.data.length);
		// Only the first path written is reported through the reader; later results are written
		// but not exposed.
		if (firstPath == null) {
			firstPath = path;
			firstLength = result.data.length;
		}
	}

	/**
	 * @return le nom de fichier du rapport suivi de l'extension du résultat (numéroté si ce nom est déjà pris), ou le
	 *         nom du résultat sans rapport
	 */
	private String getFileName(ReportResult result) {
		Report report = getReport();
		if (report == null) {
			return result.name;
		}
		String extension = FileHelper.getExtension(result.name);
		String baseName = report.getOutputFilename();
		// No suffix is added when the extension is null or is the whole result name.
		String suffix = extension == null || extension.equals(result.name) ? "" : "." + extension;
		String fileName = baseName + suffix;
		// fileNames keeps every name this responder has handed out. A second "r.pdf" becomes
		// "r-2.pdf" and a third becomes "r-3.pdf".
		for (int i = 2; !fileNames.add(fileName); i++) {
			fileName = baseName + "-" + i + suffix;
		}
		return fileName;
	}

	@Override
	protected void completed(IReport report, AbstractReportReader reader) {
		// When nothing was written, the reader is left as it was.
		if (firstPath != null) {
			reader.setId(firstPath);
			reader.setContentLength(firstLength);
			reader.setMimeContentType(getMimeContentType(firstPath));
		}
	}

	@Override
	protected void released() {
		if (fileService != null) {
			fileService.disconnect();
			fileService = null;
		}
	}
}
