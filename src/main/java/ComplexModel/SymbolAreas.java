/*
 * Extends Symbol with a mutable map from area key to weight, which callers fill directly through
 * getAreas.
 */
package ComplexModel;

import com.google.common.collect.Maps;

import java.util.HashMap;

import jalmeTec.Symbol;

public class SymbolAreas extends Symbol {

    // keys are areas
    // values are their weights
    private HashMap<Integer, Double> areas = Maps.newHashMap();

    public SymbolAreas(int key, String name, boolean term) {
        super(key, name, term);
    }

    public HashMap<Integer, Double> getAreas() {
        return areas;
    }


}
