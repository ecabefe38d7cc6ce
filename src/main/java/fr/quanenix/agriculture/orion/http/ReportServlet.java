package fr.quanenix.agriculture.orion.http;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.processor.DefaultReportResponseNotifier;
import fr.quanenix.agriculture.orion.report.processor.ReportResponseNotifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remet au navigateur un rapport produit pour la cible vue ({@code ViewTarget}) : le lecteur gardé dans la session
 * applicative sous la référence {@code ref} (celle que porte la notification du rapport,
 * {@link DefaultReportResponseNotifier#getReport}) donne le contenu et son type ; le fichier est nommé d'après le
 * nom de sortie du rapport ({@code outputFilename}) et l'extension du document. Un rapport
 * déposé sur le service de fichiers de son lecteur en est relu. Sans session, sans rapport sous cette référence ou
 * rapport pas encore prêt : 404.
 */
@WebServlet(name = "ReportServlet", urlPatterns = "/servlet/ReportServlet")
public class ReportServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportServlet.class);

    /** Paramètre de la requête : la référence du rapport dans la session. */
    public static final String REFERENCE_PARAMETER = "ref";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String reference = request.getParameter(REFERENCE_PARAMETER);
        HttpSession httpSession = request.getSession(false);
        // With no HTTP session, or no ApplicationSession under its id, kept stays null and the
        // request ends in a 404.
        Object applicationSession = httpSession == null ? null : httpSession.getAttribute(ApplicationSession.ID);
        Map kept = applicationSession instanceof ApplicationSession
                ? DefaultReportResponseNotifier.getReport((ApplicationSession) applicationSession, reference)
                : null;
        ReportReader reader = kept == null ? null : (ReportReader) kept.get(ReportResponseNotifier.REPORT_READER);
        // A report that is not ready yet also gets a 404, the same as an unknown reference.
        if (reader == null || !reader.isReady()) {
            LOGGER.info("Pas de rapport prêt sous la référence {}", reference);
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        byte[] datas = reader.getDatas();
        String name = reader.getId();
        FileService fileService = reader.getFileService();
        // Bytes held by the reader take precedence. The file service is read only when there are
        // none, using the reader id as the file name.
        if (datas == null && fileService != null) {
            try (InputStream in = fileService.readFile(name)) {
                datas = in.readAllBytes();
            }
        }
        if (datas == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // kept is not null here, because a reader was found in it.
        String fileName = getFileName((Report) kept.get(ReportResponseNotifier.REPORT), name);
        response.setContentType(reader.getMimeContentType() == null ? "application/octet-stream"
                : reader.getMimeContentType());
        // The plain filename has quotes removed. filename* carries the UTF-8 name percent-encoded,
        // and URLEncoder writes spaces as '+', so they become %20. For example, "bilan été.pdf"
        // gives "bilan%20%C3%A9t%C3%A9.pdf".
        response.setHeader("Content-Disposition", "inline; filename=\"" + fileName.replace("\"", "")
                + "\"; filename*=UTF-8''" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
        response.setContentLength(datas.length);
        response.setHeader("Cache-Control", "private, no-cache");
        try (OutputStream out = response.getOutputStream()) {
            out.write(datas);
        }
    }

    /**
     * @return le nom de fichier de sortie du rapport ({@code outputFilename} du catalogue) avec l'extension du document
     *         produit ; à défaut, le nom du document
     */
    protected String getFileName(Report report, String documentName) {
        // Only the last path segment is kept. For example, "out/abc.pdf" gives "abc.pdf".
        String name = documentName == null ? "" : documentName.substring(documentName.lastIndexOf('/') + 1);
        String outputFilename = report == null ? null : report.getOutputFilename();
        if (outputFilename == null || outputFilename.isEmpty()) {
            return name.isEmpty() ? "rapport" : name;
        }
        int dot = name.lastIndexOf('.');
        // Only the extension of the document is added. For example, "Bilan" with "abc.pdf" gives
        // "Bilan.pdf", "Bilan" with "abc.tar.gz" gives "Bilan.gz", and a document with no dot
        // gives "Bilan".
        return dot < 0 ? outputFilename : outputFilename + name.substring(dot);
    }
}
