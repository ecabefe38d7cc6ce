/*
 * Describes a report that may not be ready yet: its id, readiness, bytes, MIME type, length and
 * backing FileService.
 */
package fr.quanenix.agriculture.o2.io;

import java.io.IOException;

public interface ReportReader
{
    public String getId();

    public boolean isReady();

    public byte[] getDatas() throws IOException;

    public String getMimeContentType();

    public long getContentLength();

    public FileService getFileService();

}
