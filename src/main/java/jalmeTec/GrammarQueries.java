package jalmeTec;

import NLP.StopWords;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.StateShower;

/**
 * Database access of one grammar: RAW (pcsg_sym, pcsg_rules, pcsg_rec) or LEM (pcsg_lsym,
 * pcsg_lrules, pcsg_lrec). Symbols are linked to word forms (RAW) or lemmas (LEM).
 */
public class GrammarQueries {

    /**
     * Types of grammars
     */
    public enum LemType {

        RAW, LEM, ALL;

        /**
         * Column of the symbol table that holds the symbol's word: a word form or a lemma.
         */
        public String wordLink() {
            if (this == RAW) {
                return "wf";
            } else if (this == LEM) {
                return "lemma";
            }
            throw new IllegalStateException("LemType isn't supported.");
        }

        /**
         * Inverse of toString(), which PUnit writes into the database.
         */
        public static LemType fromString(String name) {
            return valueOf(name);
        }
    }

    public enum SymbolType {

        ALL, NON_TERM
    }

    private final ContentDBFunc cdb;
    private final LemType type;
    private StopWords sw;

    public GrammarQueries(ContentDBFunc cdb, LemType type) {
        this.cdb = cdb;
        this.type = type;
    }

    public LemType getType() {
        return type;
    }

    /**
     * Name of a grammar table: raw for RAW, lem for LEM.
     */
    private static String table(LemType lemType, String raw, String lem) {
        if (lemType == LemType.RAW) {
            return raw;
        } else if (lemType == LemType.LEM) {
            return lem;
        }
        throw new IllegalStateException("LemType isn't supported.");
    }

    private static String symTable(LemType lemType) {
        return table(lemType, "pcsg_sym", "pcsg_lsym");
    }

    private static String rulesTable(LemType lemType) {
        return table(lemType, "pcsg_rules", "pcsg_lrules");
    }

    private static String recTable(LemType lemType) {
        return table(lemType, "pcsg_rec", "pcsg_lrec");
    }

    private static String symFields(LemType lemType) {
        return "key, name, terminal, " + lemType.wordLink();
    }

    /**
     * Read once from stop_words, then kept.
     */
    public StopWords getSW() {
        if (sw == null) {
            sw = StopWords.createFromDB(cdb);
        }
        return sw;
    }

    public Map<Integer, Symbol_Interface> readSymBeans_db(StateShower ui) {
        if (ui != null) {
            ui.addMsg("Чтение символов грамматики [" + symTable(type) + "].");
        }
        Map<Integer, Symbol_Interface> syms = Maps.newHashMap();
        cdb.querySQL("SELECT " + symFields(type) + " FROM " + symTable(type));
        while (cdb.next()) {
            Symbol sym = new Symbol(type, cdb);
            syms.put(sym.getKey(), sym);
        }
        return syms;
    }

    /**
     * Replaces the symbol table of lemType with the given symbols, keys included.
     */
    public void fillSymbols(Collection<Symbol_Interface> syms, LemType lemType) throws SQLException {
        StringBuilder data = new StringBuilder();
        for (Symbol_Interface sym : syms) {
            if (data.length() > 0) {
                data.append("\n");
            }
            data.append(sym.getKey()).append(";").append(DatabaseFunc.code(sym.getName())).append(";")
                    .append(sym.isTerm()).append(";").append(sym.getWord());
        }
        cdb.createTable(symTable(lemType));
        cdb.writeViaFile(symTable(lemType) + "(" + symFields(lemType) + ")", data);
    }

    /**
     * Rule beans of the grammar; all of them are association rules.
     */
    public List<RuleInSyms> readRuleBeans() {
        List<RuleInSyms> rules = Lists.newArrayList();
        cdb.querySQL("SELECT key, left_syms, right_syms, prob FROM " + rulesTable(type));
        while (cdb.next()) {
            rules.add(new RuleInSyms(cdb.getKey(), cdb.getIntArr("left_syms"), cdb.getIntArr("right_syms"),
                    cdb.getDouble("prob"), type, RuleCommons.Type.ASSOCIATION));
        }
        return rules;
    }

    /**
     * Replaces the rules table of this grammar with the given rules, keys included.
     */
    public void saveRuleBeans(List<RuleInSyms> rules) throws SQLException {
        StringBuilder data = new StringBuilder();
        for (RuleInSyms rule : rules) {
            if (data.length() > 0) {
                data.append("\n");
            }
            data.append(rule.getKey()).append(";").append(DatabaseFunc.forPostgres(rule.getLeftSyms())).append(";")
                    .append(DatabaseFunc.forPostgres(rule.getRightSyms())).append(";").append(rule.getProb());
        }
        cdb.createTable(rulesTable(type));
        cdb.writeViaFile(rulesTable(type) + "(key, left_syms, right_syms, prob)", data);
    }

    /**
     * Tokenized rules saved by saveRules, as association rules.
     */
    public Iterable<RuleInUnits> readRules(StateShower ui) {
        if (ui != null) {
            ui.addMsg("Чтение правил грамматики [" + recTable(type) + "].");
        }
        List<RuleInUnits> rules = Lists.newArrayList();
        cdb.querySQL("SELECT key, left_units, right_units, prob FROM " + recTable(type));
        while (cdb.next()) {
            rules.add(RuleInUnits.newAssoc(cdb.getKey(), cdb.getProposUnits("left_units"),
                    cdb.getProposUnits("right_units"), cdb.getDouble("prob"), type));
        }
        return rules;
    }

    /**
     * Replaces the tokenized rules of this grammar; the sides are written with DatabaseFunc.encode.
     */
    public void saveRules(Collection<RuleInUnits> rules) throws SQLException {
        StringBuilder data = new StringBuilder();
        for (RuleInUnits rule : rules) {
            if (data.length() > 0) {
                data.append("\n");
            }
            data.append(rule.getKey()).append(";").append(rule.getLeftEncoded()).append(";")
                    .append(rule.getRightEncoded()).append(";").append(rule.getProb());
        }
        cdb.createTable(recTable(type));
        cdb.writeViaFile(recTable(type) + "(key, left_units, right_units, prob)", data);
    }

    private Set<Symbol_Interface> readSyms(LemType lemType, String sql, Object... params) {
        Set<Symbol_Interface> syms = Sets.newHashSet();
        cdb.querySQL(sql, params);
        while (cdb.next()) {
            syms.add(new Symbol(lemType, cdb));
        }
        return syms;
    }

    private Symbol_Interface readSym(LemType lemType, String column, int value) {
        Set<Symbol_Interface> syms = readSyms(lemType, "SELECT " + symFields(lemType) + " FROM " + symTable(lemType)
                + " WHERE " + column + " = ? ORDER BY key LIMIT 1", value);
        return syms.isEmpty() ? null : syms.iterator().next();
    }

    /**
     * Symbols of this grammar with the given name; NON_TERM leaves out terminals.
     */
    public Set<Symbol_Interface> getSyms(String name, SymbolType symType) {
        String sql = "SELECT " + symFields(type) + " FROM " + symTable(type) + " WHERE name = ?";
        if (symType == SymbolType.NON_TERM) {
            sql += " AND NOT terminal";
        }
        return readSyms(type, sql, DatabaseFunc.code(name));
    }

    public Set<Symbol_Interface> getSyms(Set<String> names) {
        Set<Symbol_Interface> syms = Sets.newHashSet();
        for (String name : names) {
            syms.addAll(getSyms(name, SymbolType.ALL));
        }
        return syms;
    }

    /**
     * The symbols of the given names; a name with no symbol gets a new one with no word link (-1).
     */
    public List<Symbol_Interface> getOrCreateSymbolsLem(Set<String> names, boolean terminal) {
        List<Symbol_Interface> syms = Lists.newArrayList();
        for (String name : names) {
            Set<Symbol_Interface> found = getSyms(name, SymbolType.ALL);
            if (found.isEmpty()) {
                found = readSyms(type, "INSERT INTO " + symTable(type) + "(name, terminal, " + type.wordLink()
                        + ") VALUES(?, ?, -1) RETURNING " + symFields(type), DatabaseFunc.code(name), terminal);
            }
            syms.addAll(found);
        }
        return syms;
    }

    /**
     * RAW symbol of the word form, or null.
     */
    public Symbol_Interface getSymByWF(int wf) {
        return readSym(LemType.RAW, LemType.RAW.wordLink(), wf);
    }

    /**
     * LEM symbol of the lemma, or null.
     */
    public Symbol_Interface getLSymByLemma(int lemma) {
        return readSym(LemType.LEM, LemType.LEM.wordLink(), lemma);
    }

    /**
     * Symbol of this grammar by its key, or null.
     */
    public Symbol_Interface getSym(int key) {
        return readSym(type, "key", key);
    }
}
