/*
 * Writes text rows into one CP1251 file: createFile opens it, addRow writes each string as given,
 * closeFile flushes and closes it, and removeFile deletes it. createFile must succeed before
 * addRow or closeFile is called, because both use the writer it sets.
 */
package dbPackage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.FileFuncs;

public class TableLoader {            
    File filePath;
    BufferedWriter writer;    
    private static final Logger logger = LoggerFactory.getLogger(TableLoader.class);
    
    public TableLoader(File filePath){        
        this.filePath = filePath;
    }
    
    public boolean createFile(){
        boolean res = false;
        try {
            // Failures are logged and reported only through the false return value.
            writer = FileFuncs.createBufferedWriter(filePath, FileFuncs.EncType.CP1251, false);
            res = true;
        } catch (Exception ex){
            logger.error(ex.toString());
            res = false;
        }
        return res;
    }
    
    public void addRow(String line){        
        try {
            // No line separator is added, so each line passed in must carry its own.
            writer.write(line);
        } catch (IOException ex) {
            logger.error(ex.toString());
        } 
    }
    
    /**
     * Закрывает записываемый файл
     */
    public void closeFile(){        
        // try-with-resources closes the writer after the flush, even when flush throws.
        try (BufferedWriter w = writer) {
            w.flush();
        } catch (IOException ex) {
            logger.error(ex.toString());
        } 
    }
    
    public void removeFile(){
        filePath.delete();
    }
}
