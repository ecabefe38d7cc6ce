/*
 * Same four constants as CsvFormat: extension "csv", MIME type application/vnd.ms-excel, forced
 * download true and raw data true, so only the class differs.
 */
package fr.quanenix.agriculture.o2.io.format;

/**
 * Classe {@code ExcelCsvFormat}
 * 
 */
public class ExcelCsvFormat extends AbstractFormat {

  private static final long serialVersionUID = 1L;

  public String getFileExtension() {
    return "csv";
  }

  public String getMimeContentType() {
    return "application/vnd.ms-excel";
  }

  public boolean isForceDownload() {
    return true;
  }

  public boolean isRawData() {
    return true;
  }

}
