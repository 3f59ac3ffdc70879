/*
 * Cognema_Tokenized extends Cognema with four PUnit lists, a sign list and a sense list for each
 * of the LemType values RAW and LEM. The getters pick the pair by LemType, and the Syms variants
 * turn the chosen units into integer lists through CollectionUtils.keys. A record counts as
 * processed for a type only when both of its lists for that type are non-empty.
 */
package prirotra;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jalmeTec.GrammarQueries;

import utils.CollectionUtils;

/**
 * Use this class for storing cognem unit representation.
*/
public class Cognema_Tokenized extends Cognema implements Cloneable, Serializable {
    /**
     * Units returned for LemType RAW.
     */
    private ArrayList<PUnit> signUnits;
    private ArrayList<PUnit> senseUnits;
    /**
     * Units returned for LemType LEM.
     */
    private ArrayList<PUnit> signLUnits;
    private ArrayList<PUnit> senseLUnits;

    public Cognema_Tokenized(Cognema_Interface cogn,
                             List<PUnit> signUnits,
                             List<PUnit> senseUnits,
                             List<PUnit> signLUnits,
                             List<PUnit> senseLUnits) {
        // Copies the fields of any Cognema_Interface through the constructor that takes the areas
        // string as given.
        super(cogn.getKey(),
                cogn.getSign(),
                cogn.getSense(),
                cogn.getMethod(),
                cogn.isReceipt(),
                cogn.getAreasKeys(),
                cogn.getAreas());
        // Each list is copied, and null becomes an empty list.
        this.signUnits = initList(signUnits);
        this.signLUnits = initList(signLUnits);
        this.senseUnits = initList(senseUnits);
        this.senseLUnits = initList(senseLUnits);
    }

    private ArrayList<PUnit> initList(List<PUnit> list) {
        if (list == null)
            return Lists.newArrayList();
        else
            return Lists.newArrayList(list);
    }

    /**
     * All four lists start empty, so isProcessed reports false for both types.
     */
    public Cognema_Tokenized(Cognema_Interface cogn) {
        super(  cogn.getKey(),
                cogn.getSign(),
                cogn.getSense(),
                cogn.getMethod(),
                cogn.isReceipt(),
                cogn.getAreasKeys(),
                cogn.getAreas());
        this.signUnits = initList(null);
        this.senseUnits = initList(null);
        this.signLUnits = initList(null);
        this.senseLUnits = initList(null);
    }

    public boolean isProcessed(GrammarQueries.LemType lemType) {
        // No default branch: any value other than RAW or LEM falls through to the exception, and a
        // null lemType throws NullPointerException at the switch.
        switch (lemType) {
            case RAW: return !signUnits.isEmpty() && !senseUnits.isEmpty();
            case   LEM: return !signLUnits.isEmpty() && !senseLUnits.isEmpty();
        }
        throw new IllegalStateException("LemType isn't supported.");
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<PUnit> getSenseUnits(GrammarQueries.LemType lemType) {
        switch (lemType) {
            case RAW: return senseUnits;
            case   LEM: return senseLUnits;
        }
        throw new IllegalStateException ("LemType isn't supported.");
    }

    public List<PUnit> getSignUnits(GrammarQueries.LemType lemType) {
        switch (lemType) {
            case RAW: return signUnits;
            case   LEM: return signLUnits;
        }
        throw new IllegalStateException("LemType isn't supported");
    }
    public List<Integer> getSenseSyms(GrammarQueries.LemType lemType) {
        return CollectionUtils.keys(getSenseUnits(lemType));
    }
    public List<Integer> getSignSyms(GrammarQueries.LemType lemType) {
        return CollectionUtils.keys(getSignUnits(lemType));
    }

    public boolean isProcessed() {
        // True only when all four lists are non-empty.
        return isProcessed(GrammarQueries.LemType.RAW) && isProcessed(GrammarQueries.LemType.LEM);
    }

    public Cognema_Tokenized clone() {
        // The lists are copied here and copied again by the constructor, but the PUnit objects
        // inside are shared with this instance.
        return new Cognema_Tokenized(
                super.clone(),
                Lists.newArrayList(signUnits),
                Lists.newArrayList(senseUnits),
                Lists.newArrayList(signLUnits),
                Lists.newArrayList(senseLUnits));
    }

    /**
     * Unlike Cognema's version, this leaves out the key.
     */
    public String toString() {
        return getSign() + " - " + getSense();
    }
}
