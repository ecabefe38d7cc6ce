/*
 * Serializable description of an output format: extension, MIME type, download and raw-data flags.
 */
package fr.quanenix.agriculture.o2.io;

import java.io.Serializable;

public interface Format extends Serializable
{
    String getFileExtension();

    String getMimeContentType();

    boolean isForceDownload();

    boolean isRawData();
}
