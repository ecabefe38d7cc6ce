/*
 * Fixed values for the "doc" extension: MIME type application/msword, forced download true and raw
 * data false on every call.
 */
package fr.quanenix.agriculture.o2.io.format;

public class DocFormat extends AbstractFormat {

  private static final long serialVersionUID = 1L;

  public String getFileExtension() {
    return "doc";
  }

  public String getMimeContentType() {
    return "application/msword";
  }

  public boolean isForceDownload() {
    return true;
  }

  public boolean isRawData() {
    return false;
  }

}
