/*
 * Read-only contract for a grammar symbol: key, name, terminal flag, word link, lemma type, and
 * ordering.
 */
package jalmeTec;

public interface Symbol_Interface extends Comparable<Symbol_Interface> {
    
    public int getKey();
    
    public String getName();
    
    public boolean isTerm();
    
    public int getWord();
    
    public GrammarQueries.LemType getLemType();
    
    @Override
    public String toString();
    
}
