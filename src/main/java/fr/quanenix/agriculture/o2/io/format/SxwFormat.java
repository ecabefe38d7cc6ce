/*
 * Fixed values for the "sxw" extension: MIME type application/vnd.sun.xml.writer, forced download
 * true and raw data false, each returned unchanged.
 */
package fr.quanenix.agriculture.o2.io.format;

public class SxwFormat extends AbstractFormat {

  private static final long serialVersionUID = 1L;
  

  public String getFileExtension() {
    return "sxw";
  }

  public String getMimeContentType() {
    return "application/vnd.sun.xml.writer";
  }

  public boolean isForceDownload() {
    return true;
  }

  public boolean isRawData() {
    return false;
  }

}
