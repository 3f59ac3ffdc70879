package utils;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Two integer keys map.
 * <p> Second level not contains any info about the first level added previously
 * @param <T>
 */
public class TwoLevelMap<T> {

    /**
     * Unlike the two-key containers, key order matters here: (1,2) and (2,1) are different slots.
     */
    private HashMap<Integer, HashMap<Integer, T>> map = Maps.newHashMap();

    public T get (Integer key1, Integer key2){
        HashMap<Integer, T> intMap = map.get(key1);
        if (intMap == null) return null;
        return intMap.get(key2);
    }
    
    /**
     * Returns the inner map itself, or null when key1 is absent, so changes to the result change
     * the container.
     */
    public HashMap<Integer, T> get(Integer key1){        
        return map.get(key1);
    }

    /**
     * Get all objects from all second level maps
     * @return
     */
    public Collection<T> getAll(){
        // Builds a new list; its order follows the hash maps.
        Collection<T> res = new LinkedList<T>();

        for (Integer key1 : map.keySet()){
            res.addAll(map.get(key1).values());
        }
        return res;
    }

    /**
     * Adds new obj, or replaces old value by the new
     * @param key1
     * @param key2
     * @param obj
     */
    public void replace(Integer key1, Integer key2,  T obj){
        // An inner map is created on first use of key1.
        HashMap<Integer, T> intMap = map.get(key1);
        if (intMap==null){
            intMap = Maps.newHashMap();
            intMap.put(key2, obj);
            map.put(key1, intMap);
        }else{
            if (intMap.containsKey(key2)){
                intMap.remove(key2);
            } 
            intMap.put(key2, obj);
        }
    }

    /**
     * Removing the last entry leaves an empty inner map, so get(key1) then returns an empty map,
     * not null.
     */
    public T remove(Integer key1, Integer key2){
        HashMap<Integer, T> intMap = map.get(key1);
        if (intMap == null) return null;
        return intMap.remove(key2);
    }
}
