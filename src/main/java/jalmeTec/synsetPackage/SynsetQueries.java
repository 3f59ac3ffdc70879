/*
 * Creates synsets and stores them in the pcsg_synset table through a ContentDBFunc, reporting
 * skipped input to a StateShower. createSynset lemmatizes a list of synonyms and checks which of
 * them already have symbols. Only then does it get or create symbols for all of them and save them
 * together as one synset row.
 */
package jalmeTec.synsetPackage;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import garnoRix.LemmaQueries;

import jalmeTec.GrammarQueries;
import jalmeTec.Symbol_Interface;

import utils.StateShower;

public class SynsetQueries {
    
    private StateShower ui;
    private ContentDBFunc cdb;
    
    public SynsetQueries(StateShower ui, ContentDBFunc cdb){
        this.ui = ui;
        this.cdb = cdb;
    }
    
    public void createTable() throws SQLException{
        cdb.createTable("pcsg_synset");
    }
    
    public void createSynset(String[] synonims) throws SQLException{
        GrammarQueries grLem = new GrammarQueries(cdb, GrammarQueries.LemType.LEM);
        LemmaQueries lemQ = new LemmaQueries(LemmaQueries.LemmaSource.NORM, cdb);
        Set<String> names = Sets.newHashSet();
        // Trimming and collecting into a set drops duplicate words before lemmatization.
        for(String s: synonims) names.add(s.trim());
        try{
            names = Sets.newHashSet(lemQ.lemmatize(Lists.newArrayList(names)));
        } catch(IllegalArgumentException ex){
            ui.addMsg("Synset "+names.iterator().next()+"... passed because of ambiguity.");
            return;
        }
        Set<Symbol_Interface> existSymbols = grLem.getSyms(names);
        // Nothing is created unless at least one name already has a symbol; the new symbols are
        // terminal only if every existing one is terminal.
        if(!existSymbols.isEmpty()){
            boolean terminal = true;
            for(Symbol_Interface symbol: existSymbols) if(!symbol.isTerm()) {
                terminal = false;
                break;
            }
            List<Symbol_Interface> newSymbols = grLem.getOrCreateSymbolsLem(names, terminal);
            if(!newSymbols.isEmpty()) saveSynset(newSymbols);
        }
    }      
    
    private int saveSynset(List<Symbol_Interface> symbols){
        // A synset needs at least two symbols; with fewer, or when the insert returns no row, the
        // result is -1. The first symbol's name becomes the synset name, and the keys are stored
        // as a list in lsyms.
        if(symbols.size() < 2) return -1;
        String synsetName = symbols.get(0).getName();
        List<Integer> keys = Lists.newArrayList();
        for(Symbol_Interface sym: symbols) keys.add(sym.getKey());
        cdb.querySQL("INSERT INTO pcsg_synset (name, lsyms) VALUES('"+DatabaseFunc.code(synsetName)+"', "+DatabaseFunc.forPostgresQuoted(keys)+") RETURNING key;");
        if(cdb.next()) return cdb.getKey();
        else return -1;
    }
}
