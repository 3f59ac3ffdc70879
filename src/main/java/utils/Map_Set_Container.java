/*
 * Integer-keyed multimap holding a HashSet of values per key; each put creates the set on the
 * first value for a key and adds to it afterwards, so duplicates collapse. get returns the stored
 * set itself, so changes to it change the container, and null for an unknown key.
 * newInstance_invert swaps keys and values, e.g. {1={5,6}, 2={6}} becomes {5={1}, 6={1,2}}.
 */
package utils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Map_Set_Container<T> {

    private HashMap<Integer, HashSet<T>> map;

    public Map_Set_Container() {
        map = Maps.newHashMap();
    }

    public HashSet<T> get(Integer key) {
        return map.get(key);
    }

    /**
     * An unknown key yields false rather than a null dereference.
     */
    public boolean contains(Integer key, T obj) {
        HashSet<T> set = get(key);
        if (set == null)
            return false;
        else
            return set.contains(obj);
    }

    public void put(Integer key, T value) {
        HashSet<T> set = map.get(key);
        if (set != null)
            set.add(value);
        else {
            set = Sets.newHashSet();
            set.add(value);
            map.put(key, set);
        }
    }

    public void put(Integer key, Collection<T> values) {
        HashSet<T> set = map.get(key);
        if (set != null)
            set.addAll(values);
        else {
            // The given values are copied into a new set, so later changes to the caller's
            // collection are not seen here.
            set = Sets.newHashSet(values);
            map.put(key, set);
        }
    }

    public void put(Collection<Integer> keys, T value) {
        for (Integer key : keys) {
            HashSet<T> set = map.get(key);
            if (set != null)
                set.add(value);
            else {
                set = Sets.newHashSet();
                set.add(value);
                map.put(key, set);
            }
        }

    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(Integer key) {
        return map.containsKey(key);
    }

    public Set<Integer> keySet() {
        return map.keySet();
    }
    
    public static Map_Set_Container<Integer> newInstance_invert(Map_Set_Container<Integer> origin)
    {
    	Map_Set_Container<Integer> newMap = new Map_Set_Container<Integer>();
    	
    	for(Integer key : origin.keySet())
    	{
    		Set<Integer> values = origin.get(key);
    		newMap.put(values, key);
    	}
    	
    	return newMap;
    }
}
