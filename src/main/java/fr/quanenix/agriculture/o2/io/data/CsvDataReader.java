/*
 * Reads delimited text with opencsv and returns each data row as a map from header names to cell
 * values. The constructors consume the first row as headers and set position to -1. readNext then
 * keeps one row of lookahead in current, so isLast is already true when the row it returns is the
 * final one. The parser and its underlying stream are closed only through finalize. Example: for
 * the input a,b / 1,2 / 3,4, the first call returns {a=1,b=2} with isLast false, and the second
 * returns {a=3,b=4} with isLast true.
 */
package fr.quanenix.agriculture.o2.io.data;

import au.com.bytecode.opencsv.CSVReader;

import fr.quanenix.agriculture.o2.io.DataReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvDataReader implements DataReader
{

    private static final Logger LOGGER = LoggerFactory.getLogger(CsvDataReader.class);
    private final CSVReader csvparser;
    private String[] headers;
    private boolean isLast = false;
    /**
     * Stays -1 until the first data row is fetched, then goes up by one for each row read from the
     * parser, so it is 1 after the first row is returned.
     */
    private int position;
    /**
     * Lookahead row: the next data row to hand out, or null once input is exhausted or a read
     * failed.
     */
    private String[] current = null;

    public CsvDataReader(final String path, char separator, char stringSeparator) throws IOException
    {
        this(new FileInputStream(path), separator, stringSeparator);
    }

    public CsvDataReader(final String path) throws IOException
    {
        this(path, ',', '"');
    }

    public CsvDataReader(final InputStream inputStream) throws IOException
    {
        this(inputStream, ',', '"');
    }

    public CsvDataReader(Reader r) throws IOException
    {
        this(r, ',', '"');
    }

    public CsvDataReader(final InputStream inputStream, char separator, char stringSeparator) throws IOException
    {
        // InputStreamReader without a charset decodes with the platform default encoding.
        this.csvparser = new CSVReader(new InputStreamReader(inputStream), separator, stringSeparator);
        // position 0
        headers = csvparser.readNext();
        this.position = -1; // ligne du header
    }

    public CsvDataReader(final Reader r, char separator, char stringSeparator) throws IOException
    {
        this.csvparser = new CSVReader(r, separator, stringSeparator);
        // position 0
        headers = csvparser.readNext();
        this.position = -1; // ligne du header
    }

    @Override
    public boolean isLast()
    {
        return this.isLast;
    }

    @Override
    public int getPosition()
    {
        return this.position;
    }

    @Override
    public Map readNext()
    {
        String[] data = null;
        // The first call must fill the lookahead itself, because the constructor read only the
        // header row.
        if (this.position == -1)
        {
            try
            {
                current = csvparser.readNext();
                position++;
            }
            catch (IOException e1)
            {
                // A failure on the first data row ends the reader: current becomes null, so this
                // call returns null.
                isLast = true;
                current = null;
            }
        }
        if (current == null)
        {
            data = null;
            isLast = true;
        }
        else
        {
            // data keeps its own copy of the row before current is replaced by the next one.
            data = (String[]) current.clone();
        }
        try
        {
            // Reads one row ahead so that the end of input is known before the current row is
            // returned.
            current = csvparser.readNext();
            position++;
        }
        catch (IOException e)
        {
            LOGGER.error(e.getMessage());
            this.isLast = true;
            current = null;
        }
        if (current == null)
        {
            this.isLast = true;
        }

        // Once input is exhausted, every further call returns null and leaves isLast true.
        if (data == null)
        {
            this.isLast = true;
            return null;
        }
        final HashMap<String, String> hm = new HashMap<String, String>();
        // Short rows leave later headers out of the map, and cells beyond the header count are
        // dropped. For example, headers [a,b,c] with row [1,2] give {a=1,b=2}. A repeated header
        // name keeps the later column's value.
        final int mini = Math.min(data.length, headers.length);
        for (int i = 0; i < mini; i++)
        {
            hm.put(headers[i], data[i]);
        }
        return hm;

    }

    /**
     * @return the headers
     */
    public String[] getHeaders()
    {
        // Returns the internal array itself, so changes by the caller alter the keys used for
        // later rows.
        return headers;
    }

    /**
     * @param headers
     * the headers to set
     */
    public void setHeaders(final String[] headers)
    {
        // Changes only the keys of rows returned afterwards; the row consumed as headers is not
        // read again.
        this.headers = headers;
    }

    @Override
    public void finalize()
    {
        try
        {
            // CSVReader.close also closes the wrapped reader. Because this method overrides
            // Object.finalize, the garbage collector may also invoke it.
            csvparser.close();
        }
        catch (IOException ioe)
        {
            CsvDataReader.LOGGER.error(ioe.getMessage(), ioe);
        }
    }

}
