/*
 * Keeps stop words in lookup maps keyed by raw symbol, lemmatized symbol and name, and answers
 * whether a symbol is a stop word for a lemmatization type. importStopWords fills the stop_words
 * table from a text file by resolving each line to a word form and its grammar symbols.
 * createFromDB reads that table back, and createEmpty gives a set that reports no stop words.
 */
package NLP;

import com.google.common.collect.Maps;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garnoRix.LemmaQueries;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries;
import jalmeTec.Symbol_Interface;

import ralraDex.Wordform_Interface;

import utils.BaseThread;
import utils.FileFuncs;
import utils.Notification_Interface;

/**
 * {@link StopWords} is a set of stop words, indexed by symbol,
 * lemmatized symbol and name.
 */
public class StopWords {
    private static final Logger logger = LoggerFactory.getLogger(StopWords.class);

    private final Map<Integer, SW_Entry> sw_bySym;
    private final Map<Integer, SW_Entry> sw_byLSym;
    private final Map<String, SW_Entry> sw_byName;
    
    private StopWords(Map<Integer, SW_Entry> sw_bySym,
            Map<Integer, SW_Entry> sw_byLSym, Map<String, SW_Entry> sw_byName) {
        this.sw_bySym = sw_bySym;
        this.sw_byLSym = sw_byLSym;
        this.sw_byName = sw_byName;
    }

    public static StopWords createEmpty() {
        Map<Integer, SW_Entry> sw_bySym = Maps.newHashMap();
        Map<Integer, SW_Entry> sw_byLSym = Maps.newHashMap();
        Map<String, SW_Entry> sw_byName = Maps.newHashMap();

        return new StopWords(sw_bySym, sw_byLSym, sw_byName);
    }
    
    public static StopWords createFromDB(@NotNull ContentDBFunc cdb) {
        Map<Integer, SW_Entry> sw_bySym = Maps.newHashMap();
        Map<Integer, SW_Entry> sw_byLSym = Maps.newHashMap();
        Map<String, SW_Entry> sw_byName = Maps.newHashMap();

        // A row enters an index only when that column is present, so a null sym or lsym, or an
        // empty name, keeps it out of that map. For a repeated key, the last row read wins.
        cdb.querySQL("SELECT * FROM stop_words");
        while (cdb.next()) {
            SW_Entry entry = new SW_Entry(cdb.getKey(), cdb.getName(),
                    cdb.getInt("lsym"), cdb.getInt("sym"));
            if(entry.sym != null) sw_bySym.put(entry.sym, entry);
            if(entry.lsym != null) sw_byLSym.put(entry.lsym, entry);
            if(entry.name != null && !entry.name.equals(""))
                sw_byName.put(entry.name, entry);
        }

        return new StopWords(sw_bySym, sw_byLSym, sw_byName);
    }
    
    public Set<Integer> getLemmatizedSet() {
        return Collections.unmodifiableSet(sw_byLSym.keySet());
    }

    /**
     * A null or unhandled lemType reaches the throw, since both comparisons are false.
     */
    public boolean isStopWord(GrammarQueries.LemType lemType, Integer sym) {
        if(lemType == GrammarQueries.LemType.RAW) return sw_bySym.containsKey(sym);
        if(lemType == GrammarQueries.LemType.LEM) return sw_byLSym.containsKey(sym);
        throw new IllegalStateException("LemType not supported");
    }
    
    public static void importStopWords(File file, Notification_Interface ni,
            ContentDBFunc cdb) throws IOException, SQLException {
        ni.addMsg("Ввод стоп-слов.");

        // The symbol tables must exist because each line is resolved to their keys. The check runs
        // before stop_words is created, so failing it creates no table.
        Set<String> tables = cdb.getTables();
        if(!tables.contains("pcsg_sym") ||
                !tables.contains("pcsg_lsym"))
            throw new IllegalStateException("Stop-words can't be imported before "
                    + "symbols of grammar {pcsg_lsym, pcsg_sym}");

        // Lines come back as a set, so a repeated word is imported once and the progress total
        // counts distinct lines.
        Set<String> lines = FileFuncs.readDistinctLines(file, FileFuncs.EncType.CP1251);
        ni.setTotal(lines.size());
        ni.setCurrent(0);
        LemmaQueries lemQ = new LemmaQueries(LemmaQueries.LemmaSource.NORM, cdb);
        GrammarQueries grRaw = new GrammarQueries(cdb, GrammarQueries.LemType.RAW);
        GrammarQueries grLem = new GrammarQueries(cdb, GrammarQueries.LemType.LEM);

        cdb.createTable("stop_words");
        for(String line: lines) {
            List<Wordform_Interface> wfs = lemQ.getWF(line);
            // Several word forms: skipped with a message and no row. One: stores its raw and lemma
            // symbol keys. None: stores the name alone.
            if(wfs.size() > 1) {
                ni.addMsg("Stop-word '"+line+"' passed through because of ambiguity.");
            } else if (wfs.size() == 1) {
                int wf = wfs.get(0).getKey();
                Symbol_Interface sym = grRaw.getSymByWF(wf);
                Symbol_Interface lsym = grLem.getLSymByLemma(wfs.get(0).getLemmaKey());
                // A missing symbol stays null, which concatenates as the text null and is stored
                // as SQL NULL.
                Integer symKey = (sym == null ? null: sym.getKey());
                Integer lsymKey = (lsym == null ? null: lsym.getKey());
                cdb.execSQL("INSERT INTO stop_words(name, sym, lsym) VALUES('"+
                        DatabaseFunc.code(line)+"',"+symKey+", "+lsymKey+");");
            } else {
                cdb.execSQL("INSERT INTO stop_words(name) VALUES('"
                        +DatabaseFunc.code(line)+"');");
            }
            ni.incCurrent();
            ni.composeIterationStatus();
        }
        // Reached only after every line; a database or file exception propagates first.
        ni.setStatus(BaseThread.TThreadStatus.DONE);
    }


    /**
     * The constructor takes lsym before sym, matching the call in createFromDB.
     */
    private static class SW_Entry {
        public final Integer key;
        public final String name;
        public final Integer lsym;
        public final Integer sym;

        public SW_Entry(Integer key, String name, Integer lsym, Integer sym) {
            this.key = key;
            this.name = name;
            this.lsym = lsym;
            this.sym = sym;
        }
    }
}
