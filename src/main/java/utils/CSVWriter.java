/*
 * Writes delimited text files one row at a time. A private constructor opens the file and writes
 * the header at once. The two factories choose either comma separation with double-quote wrapping
 * or tabs with no quoting. append checks each row against the header's column count and puts the
 * line ending in front. close flushes and releases the file, so rows are only sure to be on disk
 * after close.
 */
package utils;

import com.google.common.collect.Lists;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVWriter {

    private static final Logger logger = LoggerFactory.getLogger(CSVWriter.class);

    private final FileFuncs.EncType encoding;
    private final String path;
    private final String sep;
    private final String quotas;
    private final String lineEnding;
    /**
     * Set from the header length; it stays 0 if writing the header fails.
     */
    private Integer colCount;
    private OutputStreamWriter writer;

    private CSVWriter(String path, FileFuncs.EncType encoding, String sep, String quotas, String lineEnding, String[] header) throws FileNotFoundException {
        this.path = path;
        this.encoding = encoding;
        this.sep = sep;
        this.quotas = quotas;
        this.lineEnding = lineEnding;
        this.colCount = 0;

        OutputStream fout = new FileOutputStream(path);
        OutputStream bout = new BufferedOutputStream(fout);

        try {
            // The encoding's string form must be a charset name Java knows, or Charset.forName
            // throws.
            OutputStreamWriter wr = new OutputStreamWriter(bout, Charset.forName(encoding.toString()));
            wr.write(this.prepareLine(Lists.newArrayList(header)));
            this.writer = wr;
            colCount = header.length;
        } catch (IOException ex) {
            logger.error(ex.toString());
        }
    }

    public void append(List<String> values) throws IOException {
        if (values.size() != colCount) {
            throw new IllegalArgumentException();
        }

        // The line ending goes before each row rather than after it, so the file has no trailing
        // line break: a header and two rows give three lines joined by two breaks.
        this.writer.write(this.lineEnding + prepareLine(values));
    }

    public void append(double[] values) throws IOException {
        if (values.length != colCount) {
            throw new IllegalArgumentException();
        }

        this.writer.write(this.lineEnding + prepareLine(values));
    }

    public void close() {
        if (writer != null) {

            try {
                writer.close();
            } catch (IOException ex) {
                logger.error(ex.toString());
            }
        }
    }

    private String prepareLine(double[] values) {
        StringBuilder sb = new StringBuilder();
        for (double val : values) {
            // A separator is added whenever text is already present. This works here because a
            // double always prints at least one character, e.g. 1.5 or 3.0.
            if (sb.length() != 0) {
                sb.append(sep);
            }
            if (quotas != null && !quotas.isEmpty()) {
                sb.append(quotas).append(val).append(quotas);
            } else {
                sb.append(val);
            }
        }

        return sb.toString();
    }

    private String prepareLine(List<String> values) {
        StringBuilder sb = new StringBuilder();
        // A flag, not the length check, decides the separator. With no quoting, the values "" and
        // "a" must give a tab then a, but an empty builder would drop that tab.
        boolean first = true;
        for (String val : values) {
            if (!first) {
                sb.append(sep);
            }
            first = false;
            if (quotas != null && !quotas.isEmpty()) {
                sb.append(quotas).append(val).append(quotas);
            } else {
                sb.append(val);
            }
        }

        return sb.toString();
    }

    /**
     * Throws FileNotFoundException, after logging it, when the file cannot be opened.
     */
    public static CSVWriter commaAndQuotes(String path, FileFuncs.EncType encoding, String[] header) throws FileNotFoundException {
        CSVWriter instance = null;
        try {
            instance = new CSVWriter(path, encoding, ",", "\"", "\n", header);
        } catch (FileNotFoundException ex) {
            logger.error(ex.toString());
            throw ex;
        }
        return instance;
    }

    /**
     * Throws FileNotFoundException, after logging it, when the file cannot be opened.
     */
    public static CSVWriter tabbedWithoutQuotes(String path, FileFuncs.EncType encoding, String[] header) throws FileNotFoundException {
        CSVWriter instance = null;
        try {
            // A null quote string means values are written bare, because prepareLine treats null
            // like empty.
            instance = new CSVWriter(path, encoding, "\t", null, "\n", header);
        } catch (FileNotFoundException ex) {
            logger.error(ex.toString());
            throw ex;
        }
        return instance;
    }
}
