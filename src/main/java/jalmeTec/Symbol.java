/*
 * Plain grammar symbol made of a key, a name, a terminal flag, a lemma type and a linked word
 * number, exposed through Symbol_Interface. It can be built from values, from the current row of a
 * DatabaseFunc, or from only a key, name and flag. Static helpers convert collections between the
 * interface and the concrete type by building a fresh Symbol for each element, keyed by its key.
 */
package jalmeTec;

import com.google.common.collect.Maps;

import dbPackage.DatabaseFunc;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class Symbol implements Symbol_Interface, Serializable {

    private int key, word;
    private String name;
    private boolean term;
    private GrammarQueries.LemType lemType;
    
    public int hashcode(){
        return key;
    }
    
    /**
     * An element whose key was already seen replaces the earlier entry; the map keeps no reference
     * to the input objects.
     */
    public static Map<Integer, Symbol> toRaw(Collection<Symbol_Interface> syms){
        Map<Integer, Symbol> symsRaw = Maps.newHashMap();
        for(Symbol_Interface sym: syms){
            symsRaw.put(sym.getKey(), new Symbol(sym.getKey(), sym.getName(), sym.isTerm(), sym.getLemType(), sym.getWord()));
        }
        return symsRaw;
    }
    
    public static Map<Integer, Symbol_Interface> toInterface(Collection<Symbol> symsRaw){
        Map<Integer, Symbol_Interface> syms = Maps.newHashMap();
        for(Symbol sym: symsRaw){
            syms.put(sym.getKey(), new Symbol(sym.getKey(), sym.getName(), sym.isTerm(), sym.getLemType(), sym.getWord()));
        }
        return syms;
    }
    
    public Symbol(int key, String name, boolean term, GrammarQueries.LemType type, int word){
        this.key = key;
        this.name = name;
        this.term = term;
        this.lemType = type;
        this.word = word;
    }
    
    /**
     * Reads the current row of db: key, name and the "terminal" column, plus the word number from
     * the column named by type.wordLink().
     */
    public Symbol(GrammarQueries.LemType type, DatabaseFunc db){
        this.key = db.getKey();
        this.name = db.getName();
        this.term = db.getBool("terminal");
        this.lemType = type;
        this.word = db.getInt(type.wordLink());
    }
    
    /**
     * Symbols built this way have no word link (-1) and lemma type ALL.
     */
    public Symbol(int key, String name, boolean term){
        this.key = key;
        this.name = name;
        this.term = term;
        this.word = -1;
        this.lemType = GrammarQueries.LemType.ALL;
    }

    @Override
    public GrammarQueries.LemType getLemType(){
        return this.lemType;
    }
    
    @Override
    public int getWord(){
        return this.word;
    }
    
    @Override
    public int getKey(){
        return key;
    }
    
    @Override
    public String getName(){
        return name;
    }
    
    @Override
    public boolean isTerm(){
        return term;
    }
    
    public void setTerm(boolean term){
        this.term = term;
    }
    
    @Override
    public String toString(){
        return String.valueOf(key) + " : " + name;
    }

    /**
     * Orders by key first; only symbols with the same key are ordered by name.
     */
    @Override
    public int compareTo(Symbol_Interface o) {
        if(key != o.getKey()) return key - o.getKey();
        else return name.compareTo(o.getName());
    }
}
