/*
 * Chooses how to open a delimited data file from the end of its lower-cased path. A csv ending
 * gives a comma-separated CsvDataReader, and a dat or txt ending gives a tab-separated one; both
 * use double-quote quoting. Any other ending returns null.
 */
package fr.quanenix.agriculture.o2.io;

import fr.quanenix.agriculture.o2.io.data.CsvDataReader;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataReaderFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DataReaderFactory.class);

    public DataReader createDataReader(String path) throws IOException
    {
        DataReader reader = null;
        if (path.toLowerCase(Locale.getDefault()).endsWith("csv"))
        {
            try
            {
                reader = new CsvDataReader(path);
            }
            catch (IOException e)
            {
                // A failure to open is logged and swallowed, so the caller receives null exactly
                // as for an unsupported extension.
                LOGGER.error(e.getMessage());
            }
        }
        else if (path.toLowerCase(Locale.getDefault()).endsWith("dat"))
        {
            try
            {
                reader = new CsvDataReader(path, '\t', '"');
            }
            catch (IOException e)
            {
                LOGGER.error(e.getMessage());
            }
        }
        else if (path.toLowerCase(Locale.getDefault()).endsWith("txt"))
        {
            try
            {
                reader = new CsvDataReader(path, '\t', '"');
            }
            catch (IOException e)
            {
                LOGGER.error(e.getMessage());
            }
        }
        return reader;
    }

}
