package utils;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Container contains objects, accepts access using one of integer keys.
 * Effective if these keys is some how nested in each other and does not include as distinct fields.
 * Does not get order of two keys.
 * <p> If you wish to place Root(0, 1) put(0,1) or put(1,0) - get(0, 1) and get(1, 0) will return the same value.
 * <p>Contains objects of T class
 */
public class TwoKeysContainer_NoKeysOrder<T> {
    /**
     * Keys are ordered by size: put(3,5,v) and put(5,3,v) both store v at map[5][3].
     */
    HashMap<Integer, HashMap<Integer, T>> map = Maps.newHashMap();
    /**
     * Lets a value be found by either of its two keys.
     */
    Map_Set_Container<T> oneKeyMap = new Map_Set_Container<T>();

    public T get(int x, int y){
        T res = null;
        int key1 = Math.max(x, y);
        int key2 = Math.min(x, y);

        HashMap<Integer, T> intMap = map.get(key1);
        if (intMap!=null){
            res = intMap.get(key2);
        }
        return res;
    }

    public Set<T> get(int key){
        return oneKeyMap.get(key);
    }

    public boolean put(int x, int y, T value){
        // A null value is refused and false is returned, so get never finds a stored null.
        if (value==null) return false;
        int key1 = Math.max(x, y);
        int key2 = Math.min(x, y);

        HashMap<Integer, T> intMap = map.get(key1);
        if (intMap==null){
            intMap = Maps.newHashMap();
            map.put(key1, intMap);
        }

        intMap.put(key2, value);
        oneKeyMap.put(key1, value);
        oneKeyMap.put(key2, value);

        return true;
    }

    /**
     * Collects every stored value into a new list; the order follows the hash maps, not the keys.
     */
    public List<T> values() {
        List<T> vals = new LinkedList<T>();
        for (HashMap<Integer, T> intMap : map.values()){
            for (T value : intMap.values()){
                vals.add(value);
            }
        }
        return vals;
    }
}
