/*
 * Value holder for a synset: its key, its name and the set of symbol keys it groups.
 */
package jalmeTec.synsetPackage;

import java.util.Set;

public class Synset {
    
    private int key;
    private String name;
    private Set<Integer> lsyms;
    
    public Synset(int key, String name, Set<Integer> lsyms){
        this.key = key;
        this.name = name;
        // Keeps the caller's set itself, so later changes to it show through getLsyms.
        this.lsyms = lsyms;
    }
    
    public int getKey(){
        return key;
    }
    
    public Set<Integer> getLsyms(){
        return lsyms;
    }
    
    public String getName(){
        return name;
    }
    
}
