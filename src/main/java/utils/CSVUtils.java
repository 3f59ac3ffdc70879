/*
 * Writes rows of doubles to a tab-separated UTF-8 file, header first. Each row must have as many
 * values as the header has names.
 */
package utils;

import java.io.IOException;
import java.util.List;

public class CSVUtils {
    public static void save(List<double[]> data, String[] header, String filepath) throws IOException {
        CSVWriter wr = CSVWriter.tabbedWithoutQuotes(filepath, FileFuncs.EncType.UTF8, header);
        for (double[] arr : data) {
            wr.append(arr);
        }
        wr.close();
    }
}
