package fr.quanenix.agriculture.ors.reader;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.ors.perf.PerformanceInfo;

/**
 * Lecteur du document d'une requête de rapport : rempli par le répondeur de la cible, avec les temps de production
 * du rapport. Sans service de fichiers (document gardé en mémoire), {@link #getFileService()} rend null.
 */
public class DefaultReportReader extends AbstractReportReader {

    private FileService fileService;

    private PerformanceInfo performanceInfo;

    /**
     * @return les temps de production du rapport (envoi, prise en charge, réponse), null avant la réponse
     */
    public PerformanceInfo getPerformanceInfo() {
        return performanceInfo;
    }

    public void setPerformanceInfo(PerformanceInfo performanceInfo) {
        this.performanceInfo = performanceInfo;
    }

    @Override
    public FileService getFileService() {
        // This returns null until setFileService receives a non-null service, even if the parent
        // holds one of its own. After that, the parent's value is returned.
        return fileService == null ? null : super.getFileService();
    }

    @Override
    public void setFileService(FileService fileService) {
        this.fileService = fileService;
        // Both copies are kept, so the null check in getFileService follows every call made here.
        super.setFileService(fileService);
    }
}
