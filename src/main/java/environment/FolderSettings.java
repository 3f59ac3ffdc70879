package environment;

import java.io.File;
import java.io.IOException;

import org.apache.http.annotation.ThreadSafe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public class FolderSettings implements FoldersProvider {
    private static final Logger logger = LoggerFactory.getLogger(FolderSettings.class);

    private File lingFolder;
    private File tempFolder;
    private File workFolder;
     
    /**
     * Only the ling subfolder must already exist; the base and temp folders are neither checked
     * nor created here. The singleUnite and divideNodes folders are created in ling when missing.
     */
    public FolderSettings(String baseFolder) throws IOException {
        workFolder = new File(baseFolder);
        File lingFilesDir = new File(baseFolder, "ling");
        if (!lingFilesDir.isDirectory()) {
            String msg = "Нет директории исходных файлов" + lingFilesDir;
            logger.error(msg);
            throw new IllegalStateException(msg);
        }
        this.lingFolder = lingFilesDir;
        this.tempFolder = new File(baseFolder, "temp");
        getSingleUniteFolder().mkdirs();
        getDivideNodesFolder().mkdirs();
    }


    @Override
    public File getSingleUniteFolder() {
        // Builds a new path on every call; the constructor created the directory.
        return new File(lingFolder, "singleUnite");
    }

    @Override
    public File getDivideNodesFolder() {
        return new File(lingFolder, "divideNodes");
    }

    @Override
    public File getLingFolder() {
        return lingFolder;
    }

    @Override
    public File getTempFolder() {
        return tempFolder;
    }

    @Override
    public File getWorkFolder() {
        return workFolder;
    }
}
