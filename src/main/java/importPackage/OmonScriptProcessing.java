/*
 * Applies a text script of connection edits to the lemma network through cdb.lem(). processScript
 * reads the script, resolves the current lemma from each header line, calls divideNodeIfUndefined
 * for the word form and that lemma, and turns each data line into a ScriptConnection whose nodes
 * are looked up at once. Only after the whole file is read are the existing connections for each
 * parsed pair deleted and the new ones created. The network is then checked for broken
 * connections. Failures surface as IllegalStateException or, for malformed lines, as
 * IllegalArgumentException.
 */
package importPackage;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import ralraDex.Lemma;

import utils.FileFuncs;

public class OmonScriptProcessing {
    /**
     * Drops the two-character "# " prefix and splits the rest on "->". The trimmed first part is
     * the name, and a second part is the label only when there are exactly two parts: "# bank ->
     * finance" gives name "bank" and label "finance", while "# bank" gives an empty label.
     */
    private static Lemma findLemmaFromScript(String line, ContentDBFunc cdb) {
        line = line.substring(2);
        String name = "";
        String label = "";
        if (line.split("->").length >= 1) {
            name = line.split("->")[0].trim();
        }
        if (line.split("->").length == 2) {
            label = line.split("->")[1].trim();
        }
        return cdb.lem().getLemma(name, label);
    }

    private static ScriptConnection composeScriptConnection(
            Lemma lemm,
            String wf, String line,
            ContentDBFunc cdb){
        // A data line must split into exactly three parts: stimulus, reaction and frequency.
        String[] arr = line.split("->");
        if (arr.length != 3) {                        
            throw new IllegalArgumentException("Неверный формат строки скрипта - "+line);
        }
        String stim = arr[0].trim();
        String reak = arr[1].trim();

        // A frequency that is not an integer throws NumberFormatException, which processScript
        // does not catch.
        int freq = Integer.valueOf(arr[2].trim());
        boolean defineStim = true;
        // The word form must equal one side exactly once that side is trimmed; the match decides
        // which side is looked up with the lemma. A line that names the word form on neither side
        // is rejected.
        if (wf.equals(stim)) {
            defineStim = true;
        } else if (wf.equals(reak)) {
            defineStim = false;
        } else {
            throw new IllegalArgumentException("Неверный формат строки скрипта - "+line);
        }

        ScriptConnection con = new ScriptConnection(lemm, stim, reak, freq, defineStim);
        // When either node is not found, the line yields null and processScript drops it without
        // an error.
        if (!con.detailedNodes.detailNodes(cdb.lem())) {
            con = null;
        }     
        return con;

    }

    /**
     * Creates a connection for each entry whose nodes were found, using the script frequency and 0
     * as the last argument; a -1 key from createCon stops the loop with IllegalStateException.
     */
    private static void createCons(ArrayList<ScriptConnection> cons, ContentDBFunc cdb) throws SQLException {
        // все добавляем
        for (ScriptConnection con : cons) {
            if (con.detailedNodes.detailed) {                    
                int key = cdb.lem().createCon(
                        con.detailedNodes.stimNode, con.detailedNodes.reakNode, con.getFreq(), 0);                                    
                if (key == -1) {
                    throw new IllegalStateException("Ошибка сохранения связи "+con);
                }                    
            }
        }
    }

    /** Обрабатывает скрипт. 
     Если в нем ошибка - выдает исключение. 
     Если в обработанной сети есть битые связи, то тоже 
     выдает исключение.
     */
    public static void processScript(File file, ContentDBFunc cdb)
            throws IllegalStateException {
        // составление связей
        try (BufferedReader br = FileFuncs.createBufferedReader(file, FileFuncs.EncType.CP1251)) {
            
            ArrayList<ScriptConnection> cons = Lists.newArrayList();
            String line;
            Lemma lemma = null;
            String wf = "";        

            // Layout: the first line is the word form, lines before the first "# " line are
            // ignored, "# name -> label" switches the current lemma, and any other line is "stim
            // -> reak -> freq". Blank lines are skipped; a one-character line after the first
            // throws StringIndexOutOfBoundsException, which is not caught.
            while ((line = br.readLine()) != null) {
                if (line.trim().isEmpty())
                    continue;
                if (wf.isEmpty()) {
                    wf = line;
                    continue;
                }
                if (lemma == null) {
                    // A header needs both "#" and a space as its first two characters; before the
                    // first header any other line is skipped, and after it, a "#" line without the
                    // space is read as data.
                    if (line.charAt(0) == '#' && line.charAt(1) == ' ') {
                        lemma = findLemmaFromScript(line, cdb);
                    }
                    continue;
                }

                if (line.charAt(0) == '#' && line.charAt(1) == ' ') {
                    lemma = findLemmaFromScript(line, cdb);
                    continue;
                }
                // Called for every data line before its nodes are looked up, so the lookup sees
                // the network as this call left it.
                cdb.lem().divideNodeIfUndefined(wf, lemma);
                
                ScriptConnection scrCon = composeScriptConnection(lemma, wf, line, cdb);                 
                if(scrCon!=null)
                    cons.add(scrCon);
            }

            // All deletions finish before any creation, so deleteLikelyCons never sees connections
            // that this script creates.
            for(ScriptConnection scrCon:cons){
                cdb.lem().deleteLikelyCons(scrCon.getStim(),scrCon.getReak());        
            }
                           
            createCons(cons, cdb);
            
            // Checked once, after all creations; the exception names the script file.
            if(cdb.lem().netBrocken()){
                throw new IllegalStateException("Ошибка обработки скрипта: в сети присутствует испорченная связь "+file.getAbsolutePath());
            }

        } catch (IOException ex) {
            // An IOException or SQLException is rethrown as IllegalStateException carrying its
            // text and the file path.
            throw new IllegalStateException("Ошибка разбора скрипта " + ex.toString() + " " + file.getAbsolutePath());
        }catch (SQLException ex) {
            throw new IllegalStateException("Ошибка разбора скрипта " + ex.toString() + " " + file.getAbsolutePath());
        }
              

    }
   
}
