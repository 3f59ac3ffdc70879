/*
 * Looks up a named block of SQL text in a CP1251 file and returns it as one string. A block starts
 * at a marker line made of a two-character prefix chosen by the element type, followed by the
 * block name, and it ends at a line holding only #. getSection rescans the file on each call,
 * since nothing is cached. Missing blocks and I/O errors are logged and give an empty string.
 */
package dbPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.FileFuncs;

/**
 * Класс для чтения фрагментов SQL-кода из файла
 */
public class SQLSnippets implements SQLSnippetReader{    
    
    private static final Logger logger = LoggerFactory.getLogger(SQLSnippets.class);
    /**
     * Must be set before getSection is called; new File(null) throws NullPointerException, which
     * none of the catch blocks handles.
     */
    private String filePath;
    
 
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    
    /**
     * Путь к файлу
     */
    public String getFilePath() {
        return filePath;
    }
    
    /**
     * Возвращает необходимый участок кода (по идентификатору)
     */
    @Override
    public String getSection(ContentDBFunc.DBElementType type, String sectionID){
        String res = "";
        String prefix = "#N";
        // FUNC, TABLE, QUERY and EXECUTION map to #F, #T, #Q and #E; any other type keeps #N.
        if (type == ContentDBFunc.DBElementType.FUNC) { prefix = "#F"; } 
            else if (type == ContentDBFunc.DBElementType.TABLE) { prefix = "#T"; } 
                else if (type == ContentDBFunc.DBElementType.QUERY) { prefix = "#Q"; }
                    else if (type == ContentDBFunc.DBElementType.EXECUTION) { prefix = "#E"; }
        boolean found = false;
        try (BufferedReader br = FileFuncs.createBufferedReader(new File(filePath), FileFuncs.EncType.CP1251)) {
            String str;
            // Читаем строки из файла
            while((str = br.readLine()) != null && !found) {
                if (str.contains(prefix)) {
                    // The name is taken after the first two characters, so the prefix is expected
                    // at the start of the line; for example "#Q  getNodes " gives getNodes.
                    String secName = str.substring(prefix.length()).trim();
                    if (secName.compareTo(sectionID) == 0) {
                        boolean secEnd = false;
                        // Each body line is appended after " \n", so the lines SELECT 1 and FROM t
                        // give " \nSELECT 1 \nFROM t"; found is set only when the closing # is
                        // reached, otherwise the scan goes on to the end of the file.
                        while ((str = br.readLine())!= null && !secEnd) { 
                            if (str.trim().compareTo("#") == 0){
                                secEnd = true;
                            } else { res += " \n"+str; }
                        }
                        if (secEnd){ found = true; }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            logger.error(ex.toString());
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex.toString());
        } catch (IOException ex) {
            logger.error(ex.toString());
        }
        return res;
    }
}
