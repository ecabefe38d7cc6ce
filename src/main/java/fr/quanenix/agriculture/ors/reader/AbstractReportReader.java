/*
 * Keeps a report reader's state as plain properties (ready flag, id, MIME type, declared length
 * and raw bytes) and holds a FileService that is connected each time it is fetched through its
 * getter.
 */
package fr.quanenix.agriculture.ors.reader;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.ReportReader;

import java.io.IOException;

public abstract class AbstractReportReader implements ReportReader {

    private boolean ready;

    private String id;

    private String mimeContentType;

    /**
     * Set separately from datas, so nothing here keeps it equal to datas.length.
     */
    private long contentLength;

    private byte[] datas;

    private FileService fileService;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getDatas() throws IOException {
        return datas;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMimeContentType() {
        return mimeContentType;
    }

    public void setMimeContentType(String mimeContentType) {
        this.mimeContentType = mimeContentType;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Connects the file service before handing it out.
     */
    public FileService getFileService() {
        // setFileService must have run first, or this throws NullPointerException; connect is
        // called on every fetch, not only the first.
        fileService.connect();
        return fileService;
    }

    public void setFileService(FileService fileService) {
        this.fileService = fileService;
    }
}
