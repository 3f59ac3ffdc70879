/*
 * Pairs an integer symbol with a multimap from integer keys to double values, and orders instances
 * by symbol.
 */
package importPackage;

import com.google.common.collect.HashMultimap;

public class SymbolAreas implements Comparable<SymbolAreas> {
    
    private int symbol;
    private HashMultimap<Integer, Double> areas;
    
    public int hashcode() {
        return symbol;
    }
    
    @Override
    public int compareTo(SymbolAreas o) {
        // Difference of the symbols: 5 against 3 gives 2, so this one sorts after.
        return symbol-o.symbol;
    }
        
    public SymbolAreas(int symbol, HashMultimap<Integer, Double> areas) {
        
        this.symbol = symbol;
        this.areas = areas;
                
    }
    
    public HashMultimap<Integer, Double> getAreas() {
        return areas;
    }    
    
    public int getSymbol() {
        return symbol;
    }    

}
