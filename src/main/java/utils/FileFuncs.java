/*
 * File system and serialization helpers: text files are read and written through buffered readers
 * and writers whose charset comes from EncType, objects are stored with Java serialization or as
 * XStream XML, and directories are created, listed and filtered by extension. Files named with a
 * leading number and a space, such as "3 report.txt", are handled by getNewFileIndex, which picks
 * the next free number, and by sortFiles, which orders them by that number through
 * cmpIndexedFilenames. The class keeps no state apart from its logger.
 */
package utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс для работы с файлами и сериализацией объектов
 */
public class FileFuncs {

    // <editor-fold defaultstate="collapsed" desc="Utils">
    private final static Logger logger = LoggerFactory.getLogger(FileFuncs.class);

    /**
     * toString gives the Java charset name used by readers and writers, xmlName the name written
     * into XML declarations; DirectImport maps to UTF-8 just like UTF8.
     */
    public enum EncType
    {
    	CP1251,
    	UTF8,
    	DirectImport;

        @Override
        public String toString()
        {
        	if(this==CP1251)return "cp1251";
        	else if(this==UTF8 || this == DirectImport)return "UTF-8";
        	else throw new IllegalArgumentException("Wrong encoding type");
        }
        
        public String xmlName()
        {
        	if(this==CP1251)return "windows-1251";
        	else if(this==UTF8 || this == DirectImport)return "UTF-8";
        	else throw new IllegalArgumentException("Wrong encoding type");
        }
    }

    
    public static Boolean exists(String path)
    {
    	File f = new File(path);
    	return f.exists();
    }
    
    // </editor-fold> 

     public static void copy(String fileName, File srcFolder, File dstFolder) throws IOException{
        // Both source checks run before anything at the destination is touched, so a missing or
        // directory source leaves dstFolder as it was.
        File srcFile = new File(srcFolder, fileName);
        if (srcFile.isDirectory()){
            throw new IOException(srcFile + " is directory");
        }
        
        if (!srcFile.exists()){
            throw new IOException(srcFile + " doesn't exist");
        }
        
        // An existing destination is deleted first; copyFile is then called with preserveFileDate
        // true, so the copy keeps the source's last-modified time.
        File dstFile = new File(dstFolder, fileName);
        if (dstFile.exists()){
            dstFile.delete();
        }
        
        FileUtils.copyFile(srcFile, dstFile, true);
    } 
     
     
    /**
     * Null becomes an empty string; otherwise the trimmed text has Ё/ё replaced with Е/е and the
     * characters % ' " ; : ? replaced by @-codes, e.g. "a:b?" becomes "a@colonb@quest".
     */
    public static String codeFilename(String text) {

        if (text == null) {
            text = new String();
        } else {
            text = text.trim()
                    .replace("Ё", "Е")
                    .replace("ё", "е")
                    .replace("%", "@prs")
                    .replace("'", "@qts")
                    .replace("\"", "@dqts")
                    .replace(";", "@comma")
                    .replace(":", "@colon")
                    .replace("?", "@quest");
        }

        return text;
    }
     
     
     
    /**
     * The name differs only by the current millisecond, so two calls within the same millisecond
     * return the same path; the file itself is not created.
     */
    @NotNull
    public static File generateTemporaryFile()
    {
    	return new File("/tmp/asni.tmp." + System.currentTimeMillis());
    }
    
    /**
     * Writes obj with Java serialization, replacing any previous file contents; obj and everything
     * it references must be Serializable, and any failure is logged and rethrown.
     */
    public static void serialize(String file, Object obj) throws IOException {
        try {

            FileOutputStream fos = new FileOutputStream(file);
            try {

                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
                oos.flush();
                oos.close();
                fos.close();
            } catch (FileNotFoundException ex) {
                logger.error(ex.toString());
                throw  ex;

            } catch (IOException ex) {
                logger.error(ex.toString());
                throw  ex;
            }
        } catch (FileNotFoundException ex) {
            logger.error(ex.toString());
            throw  ex;
        }
    }

    /**
     * Reads back one object written by serialize, which the caller must cast; a
     * ClassNotFoundException arises when the stored class is not on the classpath.
     */
    public static Object deSerialize(String file) throws ClassNotFoundException, IOException, Exception {
        Object obj;
        try {

            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream oin = new ObjectInputStream(fis);
            obj = oin.readObject();
            fis.close();
        } catch (FileNotFoundException ex) {
            logger.error(ex.toString() + "File:" + file);
            throw ex;

        } catch (ClassNotFoundException ex) {
            logger.error(ex.toString() + "File:" + file);
            throw ex;

        } catch (IOException ex) {
            logger.error(ex.toString() + "File:" + file);
            throw ex;

        }
        return obj;
    }

    public static <T> void serializeToXML(T obj, File file, String prefix, EncType encoding) throws IOException {
        XStream xs = new XStream();
        OutputStream fout = new FileOutputStream(file);
        OutputStream bout = new BufferedOutputStream(fout);
        
        // The XML declaration names the same encoding the writer uses, and the caller's prefix
        // text follows it ahead of the XStream output.
        prefix = "<?xml version='1.0' encoding='" + encoding.xmlName() +"'?>" + prefix;
        try {
        	
        	OutputStreamWriter writer = new OutputStreamWriter(bout, Charset.forName(encoding.toString()));
        	
            if(prefix!=null && !prefix.isEmpty()){
            	writer.write(prefix);
            }
            xs.toXML(obj, writer);
            writer.close();
            bout.close();
            fout.close();
        } catch (IOException ex) {
            logger.error("XML serialization error: {}, ex:{}", file, ex.toString());
            throw ex;
        }
    }

    public static <T> T deserializeFromXML(File file) throws IOException {
    	
        XStream xs = new XStream(new StaxDriver());
        // Permits types from these package trees under XStream's type security, so objects of
        // these packages saved by serializeToXML can be read back.
        xs.allowTypesByWildcard(new String[] {"ComplexModel.**", "NLP.**", "decision.**", "ir.**", "jalmeTec.**", "modeling.**", "prirotra.**", "report.**", "syletia.**", "utils.**"});
        
        // The file is always decoded as UTF-8, whatever EncType serializeToXML was given.
        Reader reader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
        
        try  {
           @SuppressWarnings("unchecked")
        	T res = (T) xs.fromXML(reader);
           return res;
        }
        finally
        {
        	reader.close();
        }
    }
   

    public static void createFile(File file, String data, EncType encoding) throws IOException {
        writeToFile(file, data, encoding, false);
    }
    public static void appendToFile(File file, String data, EncType encoding) throws IOException {
        writeToFile(file, data, encoding, true);
    }
    public static boolean deleteFile(String path) {
        File f = new File(path);
        // Only an existing, writable, non-directory path is deleted; every other case returns
        // false without touching it.
        if (f.exists()  && f.canWrite()) {
            if (!f.isDirectory()) {
                    return f.delete();
            }
        }
        return false;
    }

    public static void writeToFile(File file, String data, EncType encoding, boolean append) throws IOException {
        BufferedWriter bw = null;
        try {

            // append false truncates the file and true adds to its end; createFile and
            // appendToFile are the two fixed-flag wrappers.
            bw = FileFuncs.createBufferedWriter(file, encoding, append);
            bw.write(data);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            if (bw != null) {
                bw.close();
            }
            throw e;
        }
    }

    /**
     * Each line is trimmed before being added, so lines differing only in surrounding whitespace
     * collapse into one entry; the set keeps no order.
     */
    public static Set<String> readDistinctLines(File file, EncType encoding) throws UnsupportedEncodingException, FileNotFoundException, IOException
    {
    	Set<String> res = Sets.newHashSet();
    	BufferedReader br = createBufferedReader(file, encoding);

        String line;
    	
    	try
    	{
    		while((line = br.readLine()) != null)
    		{
    			line = line.trim();
    			res.add(line);
    		}
    	}
    	finally
    	{
    		br.close();
    	}
    	return res;
    }
    
    public static BufferedReader createBufferedReader(File file, EncType encoding) throws UnsupportedEncodingException, FileNotFoundException
    {
    	BufferedReader br = new BufferedReader(
                new InputStreamReader(
                (new FileInputStream(file)),
                encoding.toString()));
    	return br;
    }

    public static String composeFilePath(String folderPath, String fileName)
    {
        String path;
        // Joins with a backslash unless folderPath already ends with one; folderPath must be
        // non-empty, since its last character is read.
        if (folderPath.substring(folderPath.length()-1).compareTo("\\") == 0) {
            path = folderPath + fileName;
        } else {
            path = folderPath + "\\" + fileName;
        }
        return path;
    }

    public static BufferedWriter createBufferedWriter(File file, EncType encoding, boolean append) throws IOException {
        BufferedWriter br = new BufferedWriter(
                new OutputStreamWriter(
                new FileOutputStream(file, append),
                encoding.toString()));
        br.flush();
        return br;
    }

    /**
     * Creates missing parent directories too; an existing path is returned as is, without checking
     * that it is a directory.
     */
    public static File createOrOpenDirectory(@NotNull File dir) throws IOException {
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                String s = "Directory [" + dir + "] wasn't created.";
                 logger.error(s);
                throw new IOException(s);
            }

        }
        return dir;
    }

    /**
     * Returns a File for any existing path, file or directory, and null when nothing exists there.
     */
    public static File openDirectory(String path) {

        File dir = null;

        try {
            dir = new File(path);
            if (!dir.exists()) {
                dir = null;
            }
        } catch (Exception ex) {
        	logger.error(ex.toString());
        }
        return dir;
    }

    /**
     * A null or empty extension lists every entry, directories included; File.listFiles gives null
     * when dir is not a directory or cannot be read.
     */
    public static File[] getFiles(@NotNull File dir, @Nullable String extension) {
        File[] list;
        if (extension == null || extension.isEmpty()) {
            list = dir.listFiles();
        } else {
            list = dir.listFiles(new FileFilterByExtension(extension));
        }

        return list;
    }

    public static List<String> getFileNames(File dir, String extension)
    {
    	List<String> names = Lists.newArrayList();
        for (File file : getFiles(dir, extension)) {
        	names.add(file.getName());
        }

        return names;    	
    }
    
    //субкласс класс для фильтрации файлов по расширению в конструкторе указываем расширение без точки.
    public static class FileFilterByExtension implements FileFilter {

        private final String ending;

        /**
         * The extension is given without the dot; names are lower-cased before matching, so the
         * extension should be lower case, e.g. "txt" accepts "A.TXT".
         */
        public FileFilterByExtension(String extension) {
            ending = "." + extension;
        }

        @Override
        public boolean accept(File f) {
            return !f.isDirectory() && f.getName().toLowerCase().endsWith(ending);
        }
    }

    /**
     * Returns one more than the largest leading number among names containing a space, with 1 as
     * the minimum, e.g. "2 a" and "5 b" give 6.
     */
    public static int getNewFileIndex(File folder){
        File[] files = getFiles(folder, "");

        int index = 1;
        for(File file : files){
            if(file.getName().split(" ").length < 2)continue;
            int fileIndex = MyFuncs.toInt(file.getName().split(" ")[0]);
            if(fileIndex >= index)index = fileIndex + 1;
        }
        return index;
    }

    private static int cmpIndexedFilenames(String name1, String name2){
        // Names without a space compare as equal; otherwise the leading numbers decide.
        if(name1.split(" ").length < 2 || name2.split(" ").length < 2)return 0;
            int fileIndex1 = MyFuncs.toInt(name1.split(" ")[0]);
            int fileIndex2 = MyFuncs.toInt(name2.split(" ")[0]);
            if(fileIndex1 > fileIndex2)return 1;
            else if(fileIndex1 < fileIndex2)return -1;
        return 0;
    }

    /**
     * Drops names without a space or whose leading number is not positive, then repeatedly moves
     * the smallest remaining file into tmp, a selection sort; e.g. "3 b", "1 a", "readme" gives "1
     * a", "3 b". Equal numbers keep their relative order, since only a strictly smaller entry
     * replaces iMin.
     */
    public static List<File> sortFiles(File[] list)
    {
        List<File> files = Lists.newArrayList();
        List<File> tmp = Lists.newArrayList();

        if(list==null)list = new File[0];
        tmp.addAll(Arrays.asList(list));
        for(File file : tmp)
        {
            if(file.getName().split(" ").length < 2)continue;
            int fileIndex = MyFuncs.toInt(file.getName().split(" ")[0]);
            if(fileIndex > 0) files.add(file);
        }
        tmp.clear();

        while(files.size() > 0)
        {
            int iMin = 0;

            int i = 0;
            for(File file : files)
            {
                if(cmpIndexedFilenames(files.get(iMin).getName(), file.getName()) > 0)
                {
                    if(i != iMin) iMin = i;
                }
                i++;
            }

            tmp.add(files.get(iMin));
            files.remove(iMin);
        }

        return tmp;
    }
}
