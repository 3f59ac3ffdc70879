/*
 * Cognema holds one record: key, sign, sense, method, receipt flag, a set of area keys and a
 * matching areas string. Two orderings exist side by side: one by key alone for Cognema arguments,
 * and one by content for Cognema_Interface arguments. The fixed-size shell from
 * newInstanceForCustomSearch is virtual and not full featured.
 */
package prirotra;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import utils.CollectionUtils;

/**
 * Implements interface Cognema_Interface.
 */
public class Cognema implements Cloneable, Cognema_Interface, Serializable{

    private int key;
    private String sign;
    private String sense;
    private int method;
    private boolean receipt;
    /**
     * Each constructor copies the given keys into a new HashSet, so later changes to the caller's
     * collection do not reach this set.
     */
    private Set<Integer> areasKeys;
    /**
     * This string is built by the factory in the first constructor but taken as given in the
     * second, where nothing checks it against areasKeys.
     */
    private String areas;

    /**
     * Composes the areas string from the area keys by means of the factory.
     */
    public Cognema( int key,
                    String sign,
                    String sense,
                    int method,
                    boolean receipt,
                    Collection<Integer> areasKeys,
                    PrirotraFactory factory){
        this.key=key;
        this.sign=sign;
        this.sense=sense;
        this.method=method;
        this.receipt =receipt;
        this.areasKeys =Sets.newHashSet(areasKeys);
        this.areas =factory.composeAreas(areasKeys);
    }

    public Cognema( int key,
                    String sign,
                    String sense,
                    int method,
                    boolean receipt,
                    Collection<Integer> areasKeys,
                    String areas) {
        this.key=key;
        this.sign=sign;
        this.sense=sense;
        this.method=method;
        this.receipt =receipt;
        this.areasKeys =Sets.newHashSet(areasKeys);
        this.areas=areas;
    }

    /**
     *     Factory method for building prirotra shell with only
     *     sign and sense specified. For implements interface
     */
    public static Cognema_Interface newInstanceForCustomSearch(String sign, String sense) {
        // Key -1, method -1 and no area keys make this shell report isVirtual true and
        // isFullFeatured false.
        return new Cognema(-1, sign,sense, -1, false,  new ArrayList<Integer>(), "");
    }

    public String getSense(){
        return sense;
    }

    public boolean isReceipt(){
        return receipt;
    }

    public void setKey(int key) {
        this.key=key;
    }
    public int getKey(){
        return key;
    }

    public int getMethod() {
        return method;
    }

    public String getSign(){
        return sign;
    }

    public String getAreas(){
        return areas;
    }


    /**
     * Orders by key only, so two records with equal keys compare as 0 even if their content
     * differs; key 3 against key 5 gives -1.
     */
    public int compareTo(Cognema other) {
        int res = 0;
        if (key > other.key)
            res = 1;
        else if (key < other.key)
            res = -1;
        return res;
    }

    public boolean isFullFeatured() {
        // False as soon as sign or sense is empty, method is zero or negative, or there are no
        // area keys.
        return !(sign.length() <= 0 ||
                sense.length() <= 0 ||
                method <= 0 ||
                areasKeys.size() <= 0);
    }

    public boolean isVirtual() {
        return (key <= 0);
    }

    public String getAreasNames() {
        return areas;
    }

    /**
     * Returns the internal set itself, so a caller's changes alter this record.
     */
    public Set<Integer> getAreasKeys() {
        return areasKeys;
    }

    public String toString(){
        return "[" + key + "] " + sign + " :: " + sense;
    }
    @Override
    public Cognema_Interface clone(){
        // Goes through the second constructor, so the area keys land in a fresh set and the areas
        // string is reused rather than recomposed.
        return new Cognema(key, sign, sense, method, receipt, areasKeys, areas);
    }
    /**
     * Compares content, never the key: sign, then sense, then method, then receipt with false
     * before true, then area keys. Same sign and sense with methods 2 and 1 gives 1.
     */
    public int compareTo(Cognema_Interface other){
        int res=0;
        res = sign.compareTo(other.getSign());
        if (res == 0) res = sense.compareTo(other.getSense());
        if (res == 0) {
            if (method > other.getMethod()) res = 1;
            else if (method < other.getMethod()) res = -1;
        }
        if (res == 0 && receipt != other.isReceipt()) {
            if (receipt) res = 1;
            else res = -1;
        }
        if (res == 0) {
            res = CollectionUtils.compare(areasKeys, other.getAreasKeys());
        }
        return res;
    }
}
