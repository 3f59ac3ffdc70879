package NLP;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

/**
 * Create Dictionary for Approximate string matching. Allow convert keys
 * from Integer to String value of element. 
 * WARNING! Methods doesn't synchronised
 * 
 * @param <T> Value of the dictionary 
 */
public abstract class AmtDictionary<T> {
    protected Map<Integer, T> map;

    /**
     * Rejects an empty map so getClassOfValues always has a value to read; the map is copied, so
     * later changes to the caller's map are not seen.
     */
    protected AmtDictionary(Map<Integer, T> map) {
        if(map.isEmpty())
            throw new IllegalArgumentException("AmtDictionary cannot be empty");
        this.map = Maps.newHashMap(map);
    }
    
    /**
     * Get name of dictionary cell by key.
     * 
     * @param key Key of cell
     * @return Name of cell value
     */
    public abstract String getName(int key);
    
    /**
     * Get names for a collection of cell keys, separated by spaces
     * 
     * @param keys Collection of keys
     */
    public String getNames(Collection<Integer> keys) {
        // An empty collection of keys gives an empty string.
        StringBuilder sb = new StringBuilder();
        for(Integer key: keys)
            if(sb.length() == 0) sb.append(getName(key));
            else sb.append(" ").append(getName(key));
        return sb.toString();
    }

    /**
     * Get class of values from dictionary
     */
    public Class getClassOfValues() {
        // Takes an arbitrary value, since HashMap order is unspecified.
        T val = map.values().iterator().next();
        return val.getClass();
    }

}
