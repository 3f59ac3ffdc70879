/*
 * Exposes as File objects the work, temp, ling, singleUnite and divideNodes folders.
 */
package environment;

import java.io.File;

public interface FoldersProvider {    
    File getTempFolder();
    File getWorkFolder();
    File getSingleUniteFolder();
    File getDivideNodesFolder();
    File getLingFolder();
}
