package utils;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Container contains objects, accepts access using two integer keys.
 * Works based on HashMaps and is fast for any operations. It does not get order of keys, therefore Root(0, 1) point can be obtained as Root(1, 0)
 * <p> Contains objects of T class
 */
public class TwoKeysContainer<T> {
    /**
     * The larger key selects the outer map and the smaller key the inner map, so put(0,1) and
     * put(1,0) fill the same slot.
     */
    HashMap<Integer, HashMap<Integer, T>> map = Maps.newHashMap();
    /**
     * Indexes each value under both of its keys, so after put(3,5,v) both get(3) and get(5)
     * include v.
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
        // Null values are rejected with false and nothing is stored.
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
     * Returns a new list in no particular order.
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
