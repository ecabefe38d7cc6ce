package fr.quanenix.agriculture.o2.io.format;

/**
 * Classe {@code UnknownFormat} correspond à une extension de fichier
 * inconnue.
 * 
 */
public class UnknownFormat extends AbstractFormat {

  private static final long serialVersionUID = 1L;

  /**
   * Empty because the extension is unknown; generic binary type, always forced to download, not
   * raw data.
   */
  public String getFileExtension() {
    return "";
  }

  public String getMimeContentType() {
    return "application/octet-stream";
  }

  public boolean isForceDownload() {
    return true;
  }

  public boolean isRawData() {
    return false;
  }

}
