/*
 * Holds a sequence of PUnit as a ProposUnits, together with a History of the rules applied to it.
 * Applying a rule leaves the current sentence unchanged: it builds a new sentence with the spliced
 * units, and applyRule then gives that sentence this one's history, advanced by the same step.
 * Equality and hashing depend only on the units, not on the history.
 */
package jalmeTec;

import ComplexModel.PUnit;
import ComplexModel.ProposUnits;

import java.io.Serializable;
import java.util.List;

import utils.CollectionUtils;

public class Sentence implements Serializable{
   
    private final ProposUnits propos;
    private History history;
    /**
     * Cached hash; 0 means not computed yet, so a sentence whose hash works out to 0 is recomputed
     * on each call.
     */
    private volatile int hashCode;
    
    /**
     * History receives the position, the replaced count and the length of the inserted units, so
     * it can follow the same splice.
     */
    public Sentence applyRule(int pos, int leftReplace, List<PUnit> right){
        Sentence sentence = this.apply_NoHistory(pos, leftReplace, right);
        sentence.setHistory(history.applyRule(pos, leftReplace, right.size()));
        return sentence;
    }
    
    /**
     * Example: with 5 units, pos 2, leftReplace 1 and a 2-unit right, the new list is
     * propos.sub(0, 1), then right, then propos.sub(3, 4). The returned sentence starts with a
     * blank history.
     */
    public Sentence apply_NoHistory(int pos, int leftReplace, List<PUnit> right){
        List<PUnit> newSyms = CollectionUtils.concate(propos.sub(0, pos - 1),
                        right,
                        propos.sub(pos + leftReplace, propos.size() - 1));
        return new Sentence(newSyms);
    }
    
    public Sentence(List<PUnit> units){
        propos = new ProposUnits(units);
        history = History.newBlank(units.size());
    }
    
    public History getHistory(){
        return history;
    }
    
    public void setHistory(History hist) {
        // Stores the object returned by getCopy rather than the passed history itself.
        this.history = hist.getCopy();
    }
    
    public ProposUnits getPropos(){
        return propos;
    }
    
    public List<Integer> getSyms(){
        return CollectionUtils.keys(propos.getUnits());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Sentence other = (Sentence) obj;
        // Cheap rejection by cached hash before the units are compared.
        if (other.hashCode() != this.hashCode()){
            return false;
        }
        if (this.propos == other.propos || (this.propos != null && this.propos.equals(other.propos))) {
            return true;
        }
        else return false;
    }

    @Override
    public int hashCode() {
        if(hashCode == 0){
            int hash = 3;
            hash = 97 * hash + (this.propos != null ? this.propos.hashCode() : 0);
            this.hashCode = hash;
        }
        return hashCode;
    }
    
    @Override
    public String toString(){
        return "Sent:"+propos + ", "+ history;
    }
 
}
