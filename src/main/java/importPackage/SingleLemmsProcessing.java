/*
 * Attaches dictionary lemmas that have exactly one word form (single forms) to other lemmas they
 * inflect, using suffix rules, and can log each attachment to a script file. run builds the
 * scratch table lemma_single, applies four rules in order, then drops the table. Each rule reads
 * lemma_single and removes the forms it attaches, so a form claimed by an earlier rule is not
 * offered to later ones. All queries go through the shared cdb handle, and the inherited stop
 * flag, set by stopSoftly, ends the loops early.
 */
package importPackage;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;

import java.io.BufferedWriter;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ralraDex.Lemma;
import ralraDex.Lemma_Full;

import utils.CdbThread;
import utils.FileFuncs;
import utils.MyFuncs;

public class SingleLemmsProcessing extends CdbThread {

    private static final Logger logger = LoggerFactory.getLogger(SingleLemmsProcessing.class);

    /**
     * Set once run has created lemma_single; removeLemmaSingle deletes rows only while it is true.
     */
    private boolean tableExists;
    /**
     * Directory that receives script files; used only when logActions is true.
     */
    private File folder;
    /**
     * When true, the constructor empties folder and writeScript saves one file for each lemma that
     * gets forms.
     */
    private boolean logActions;

    /**
     * Cooperative stop: loops leave at their next check and work already done stays; run still
     * calls the remaining rules, whose loops then read few or no rows, and still drops the table.
     */
    public void stopSoftly() {
        this.stop = true;
    }

    public SingleLemmsProcessing(ContentDBFunc cdb, File folder, boolean logActions) {
        super(cdb);

        this.folder = folder;

        this.tableExists = false;

        this.logActions = logActions;

        if (this.logActions) {

            // With logging on, folder must be an existing directory, or the constructor throws
            // IllegalArgumentException.
            if (!folder.isDirectory()) {
                throw new IllegalArgumentException("Неверный путь к папке сохранения скриптов " + folder);
            }

            String[] insidePaths = folder.list();

            // Each entry directly inside folder is deleted; one that delete() refuses, such as a
            // non-empty directory, stays and is reported only when debug output is on.
            for (String insidePath : insidePaths) {
                File file = new File(folder, insidePath);
                try {
                    if (!file.delete()) {
                        if (file.isDirectory()) {
                            if (MyFuncs.SHOW_DEBUG) {
                                System.out.println("Директория " + file.getAbsolutePath() + " не была удалена[возможна, она не пуста]");
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (MyFuncs.SHOW_DEBUG) {
                        System.out.println("Файл " + file.getAbsolutePath() + " не был удален[" + ex.getMessage() + "]");
                    }
                }
            }

            if (MyFuncs.SHOW_DEBUG) {
                System.out.println("Запись скриптов при обработке единичных словоформ включена.");
            }
            
        }

    }

    @Override
    public void run() {
        try {

            // The table is created only while tableExists is false, which the constructor sets.
            if (!tableExists) {
                createSingleLemmsTable();
                tableExists = true;
            }

            // Rule order matters: each rule removes what it attaches from lemma_single, so later
            // rules never see forms an earlier rule consumed.
            processRule1();

            processRule2();

            processRule3();

            processRule4();

            // Reached only when no SQLException is thrown before it; on one, the error is logged
            // and lemma_single is left in place.
            dropSingleLemmsTable();

        } catch (SQLException ex) {
            logger.error(ex.toString());
        }
    }

    // создание таблицы, содержащей единичные словоформы словаря 
    public void createSingleLemmsTable() throws SQLException {

        //удаление и создание таблицы
        String query = "DROP TABLE IF EXISTS lemma_single;"
                + "CREATE TABLE lemma_single("
                + "\"key\" integer NOT NULL,"
                + "name character varying(50) NOT NULL,"
                + "CONSTRAINT lemma_single_pkey PRIMARY KEY (key));"
                + "ALTER TABLE lemma_single OWNER TO postgres;";
        // Several statements are sent as one string; the leading DROP lets a table left by an
        // earlier run be replaced.
        cdb.execSQL(query);

        //добавление записей в таблицу, содержащую единичные словоформы
        query = "INSERT INTO lemma_single(key, name) SELECT key, name FROM lem_lemms WHERE "
                + "(SELECT COUNT(*) FROM lem_wf WHERE lem_wf.lemma = lem_lemms.key)=1;";
        // Copies each lemma whose key appears in exactly one lem_wf row; lemmas with zero or two
        // or more forms are not copied.
        cdb.execSQL(query);

    }

    /**
     * Drops lemma_single through cdb.dropTable; tableExists is left unchanged.
     */
    public void dropSingleLemmsTable() throws SQLException {
        cdb.dropTable("lemma_single");
    }

    // удаление соответствующей единичной словоформы из соответствующей таблицы, при ее обработке
    private void removeLemmaSingle(String lemma) throws SQLException {

        if (tableExists) {

            // Doubling single quotes keeps the name inside one SQL string literal; String.valueOf
            // turns a null into the text null. Every row with that name is deleted.
            String query = "DELETE FROM lemma_single WHERE name = '" + String.valueOf(lemma).replace("'", "''") + "';";
            cdb.execSQL(query);
        }

    }

    // проверка наличия соответствующей единичной словоформы в таблице lemma_single
    private boolean singleLemmaExists(String lemma) {

        boolean res = false;

        // True when some lemma with exactly this name has its key in lemma_single; only whether a
        // row comes back is used.
        cdb.querySQL("SELECT DISTINCT(lem_lemms.name) FROM lem_lemms, lemma_single WHERE lem_lemms.key = lemma_single.key "
                + " AND lem_lemms.name = '" + String.valueOf(lemma).replace("'", "''") + "';");

        if (cdb.next()) {
            res = true;
        }

        return res;
    }

    // получение множественной словоформы из таблицы lem_lemms, которая не является единичной
    private Lemma_Full getPlural(String plural) {

        Lemma_Full pluralFull = null;

        // Exact name match, unlike the ILIKE patterns elsewhere; only the first returned key is
        // used, so a name shared by several non-single lemmas yields one of them, and null means
        // none exists.
        cdb.querySQL("SELECT key FROM lem_lemms WHERE name = '" + String.valueOf(plural).replace("'", "''") + "' AND lem_lemms.key NOT IN(SELECT key FROM lemma_single);");

        if (cdb.next()) {
            int key = cdb.getKey();
            // The Lemma is fetched through cdb.lem() by key and wrapped in Lemma_Full, whose
            // assume method the rules use to attach forms.
            Lemma pluralSimple = cdb.lem().getLemma(key);
            pluralFull = new Lemma_Full(cdb.lem(), pluralSimple);
        }

        return pluralFull;
    }

    // получение множественных словоформ из таблицы lem_lemms, которые не являются единичными
    private ArrayList<Integer> getPlurals(String pattern) {

        ArrayList<Integer> plurals = Lists.newArrayList();

        // The pattern is inserted as given, and rows are read only until stop is set, so a stop
        // can return a partial list.
        cdb.querySQL("SELECT key FROM lem_lemms WHERE lem_lemms.key NOT IN(SELECT key FROM lemma_single) AND lem_lemms.name ILIKE '" + pattern + "';");
        while (cdb.next() && !stop) {
            plurals.add(cdb.getKey());
        }

        return plurals;
    }    
    
    // Первое правило: единичные формы на -цем и -цев относятся к лемме на -ец
    private void processRule1() throws SQLException {

        // Names are gathered into a list first, and the per-name queries below run only afterwards
        // on the same cdb, whose next() walks the current result.
        ArrayList<String> singleLemms = Lists.newArrayList();

        // The ending is preceded by DatabaseFunc.anyString() and anySymbol() and matched
        // case-insensitively by ILIKE.
        cdb.querySQL("SELECT DISTINCT(lem_lemms.name) FROM lem_lemms, lemma_single WHERE lem_lemms.key = lemma_single.key "
                + " AND lem_lemms.name ILIKE '" + DatabaseFunc.anyString() + DatabaseFunc.anySymbol() + "цем';");

        while (cdb.next() && !stop) {
            singleLemms.add(cdb.getName());
        }

        for (String sLemma1 : singleLemms) {

            if (stop) {
                break;
            }

            // Example: "молодцем" gives the partner form "молодцев".
            String sLemma2 = sLemma1.substring(0, sLemma1.length() - 1) + "в";

            // Both forms must still be single; if the -цев partner is missing or taken, the -цем
            // form stays in lemma_single, where rule 3 may later match it by its -ем ending.
            if (singleLemmaExists(sLemma2)) {

                // Example: "молодцем" minus three letters plus "ец" gives "молодец".
                String pluralName = sLemma1.substring(0, sLemma1.length() - 3) + "ец";

                Lemma_Full plural = getPlural(pluralName);

                // Nothing is attached when the -ец lemma is absent or is itself single.
                if (plural != null) {

                    plural.assume(sLemma1);
                    plural.assume(sLemma2);

                    // A failed write stops later work but does not undo this attachment; the forms
                    // are still removed below.
                    if (!writeScript(pluralName, sLemma1, sLemma2)) {

                        stopSoftly();

                        System.out.print("Ошибка при сохранении скрипта");
                    }

                    removeLemmaSingle(sLemma1);
                    removeLemmaSingle(sLemma2);
                }

            }

        }

    }
    
    // привязка единичных словоформ к леммам с заданными окончаниями: окончание леммы заменяется на каждое из единичных окончаний
    private void assumeSingleLemms(ArrayList<String> pluralEndingsForReplace, ArrayList<String> singleEndings) throws SQLException {
        
        //цикл по плюральным окончаниям
        for (String pluralEnding : pluralEndingsForReplace) {

            if (stop) {
                break;
            }

            // Each lemma ending gets its own query for non-single lemmas ending in it.
            ArrayList<Integer> pluralKeys = getPlurals(DatabaseFunc.anyString() + DatabaseFunc.anySymbol() + pluralEnding);

            for (int pluralKey : pluralKeys) {

                if (stop) {
                    break;
                }

                Lemma_Full plural = new Lemma_Full(cdb.lem(), cdb.lem().getLemma(pluralKey));

                String pluralName = plural.getName();

                // Example for rule 2: lemma "рисовать" with ending "овать" gives stem "рис" and
                // candidates "рисуется", "рисуются", "рисует", "рисуют".
                String strongPart = pluralName.substring(0, pluralName.length() - pluralEnding.length());

                ArrayList<String> singleLemms = Lists.newArrayList();

                //цикл по единственным окончаниям
                for (String ending : singleEndings) {

                    String sLemma = strongPart + ending;

                    // Only forms still single are attached, so a lemma may receive none, some or
                    // all of the candidates.
                    if (singleLemmaExists(sLemma)) {

                        plural.assume(sLemma);
                        singleLemms.add(sLemma);

                    }

                }

                // With an empty list writeScript writes nothing and returns true; a failed write
                // is only logged, and the loop goes on.
                if (!writeScript(pluralName, singleLemms)) {

                    logger.error("Ошибка при сохранении скрипта");
                }

                // Removing attached forms keeps them from being given to a second lemma.
                for (String lemma : singleLemms) {
                    removeLemmaSingle(lemma);
                }
            }

        }

    } 
 
    // Второе правило: леммы на -овать/-оваться и единичные формы на -ует, -уют, -уется, -уются
    private void processRule2() throws SQLException {

        ArrayList<String> pluralEndings = Lists.newArrayList();
        pluralEndings.add("овать");
        // All four single endings are tried for both lemma endings, and -овать lemmas come first,
        // so with both "рисовать" and "рисоваться" present, a single "рисуется" goes to
        // "рисовать".
        pluralEndings.add("оваться");

        ArrayList<String> singleEndings = Lists.newArrayList();
        singleEndings.add("уется");
        singleEndings.add("уются");
        singleEndings.add("ует");
        singleEndings.add("уют");

        assumeSingleLemms(pluralEndings, singleEndings);

    }

    /**
     * Returns distinct names from lemma_single matching the ILIKE pattern, reading only until stop
     * is set.
     */
    ArrayList<String> getSingleLemms(String pattern) {

        ArrayList<String> lemms = Lists.newArrayList();

        cdb.querySQL("SELECT DISTINCT(name) FROM lemma_single WHERE lemma_single.name ILIKE '" + pattern + "';");
        while (cdb.next() && !stop) {
            lemms.add(cdb.getName());
        }

        return lemms;
    }

    // единичные словоформы, которые получаются из леммы добавлением окончания ending
    private void assumeSingleLemms(String ending) throws SQLException {

        String pattern = DatabaseFunc.anyString() + DatabaseFunc.anySymbol() + ending;

        ArrayList<String> singleLemms = getSingleLemms(pattern);

        for (String sLemma : singleLemms) {

            // The ending is just cut off: ending "ем" and single form "дождем" give lookup name
            // "дожд".
            String pluralName = sLemma.substring(0, sLemma.length() - ending.length());

            Lemma_Full plural = getPlural(pluralName);

            if (plural != null) {
                
                ArrayList<String> lemms = Lists.newArrayList();
                lemms.add(sLemma);
                
                plural.assume(sLemma);

                // Unlike the list-based rules, a failed write here also stops further work.
                if (!writeScript(pluralName, lemms)) {

                    logger.error("Ошибка при сохранении скрипта");
                    
                    stopSoftly();
                }

                removeLemmaSingle(sLemma);

            }

        }
    }
 
    // Третье правило: единичные формы на -ем и -ев
    private void processRule3() throws SQLException {

        // "ем" runs before "ев"; each form is attached alone, with no partner form needed as in
        // rule 1.
        assumeSingleLemms("ем");
        assumeSingleLemms("ев");

    }

    // Четвертое правило: леммы на -лец и единичные формы на -льцев, -льцем
    private void processRule4() throws SQLException {
        
        ArrayList<String> pluralEndings = Lists.newArrayList();
        pluralEndings.add("лец");

        ArrayList<String> singleEndings = Lists.newArrayList();
        singleEndings.add("льцев");
        // Example: lemma "кормилец" gives stem "корми" and candidates "кормильцев" and
        // "кормильцем".
        singleEndings.add("льцем");

        assumeSingleLemms(pluralEndings, singleEndings);
        
    }

    // функция записи лемм под множественное число в файл сценария
    private boolean writeScript(String pluralName, ArrayList<String> lemms) {

        // True means no failure; it is also returned when the list is empty or logging is off.
        boolean res = true;

        if (lemms.size() > 0) {

            if (logActions) {

                // Next free index from FileFuncs.getNewFileIndex(folder), a space, the lemma and
                // .txt; index 7 and "молодец" give "7 молодец.txt".
                String fileName = String.valueOf(FileFuncs.getNewFileIndex(folder)) + " " + pluralName + ".txt";

                File file = new File(folder, fileName);

                // Written in CP1251; try-with-resources closes the writer even when writing fails.
                try (BufferedWriter writer = FileFuncs.createBufferedWriter(file, FileFuncs.EncType.CP1251, false)) {

                    writer.write(pluralName + "\n"); //строка под множественное число

                    //строки под единичные формы данного множественного числа
                    for (String lemma : lemms) {
                        writer.write("# " + lemma + "\n");
                    }

                    writer.flush();

                } catch (Exception ex) {

                    // Any exception, including one from creating the writer, becomes a false
                    // result instead of propagating.
                    logger.error("Error in script-writing:{}. {}", file, ex.toString());

                    res = false;

                }

            }

        }

        return res;
    }

    // функция записи лемм под множественное число в файл сценария
    private boolean writeScript(String pluralName, String sLemma1, String sLemma2) {

        // Used by rule 1: both forms are written, in the given order, under one lemma.
        ArrayList<String> lemms = Lists.newArrayList();
        lemms.add(sLemma1);
        lemms.add(sLemma2);

        return writeScript(pluralName, lemms);

    }

    /**
     * This hook and the two below throw UnsupportedOperationException on every call.
     */
    @Override
    public void composeIterationStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addMsg(String message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setMsg(String msg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
