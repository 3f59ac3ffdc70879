/*
 * Adds lemma data to a word-form node. The lemma starts as a placeholder with key -1 and empty
 * strings, is given directly by some constructors, or is reloaded from the node's word form by
 * updateWFData. A negative lemma key means no lemma, and getFullName then shows only the node
 * name.
 */
package ralraDex;

import dbPackage.LemDataFunc;

import garnoRix.Lem_Node;

/**
 * Класс узла с лемматическими данными (по реализации WF с id).
 */
public class Lem_Node_wLemma extends Lem_Node {
    
    private Lemma lemma;
    
    public Lem_Node_wLemma(int key, int wfKey, String name, Integer alternatives){
        super(key, wfKey, name, alternatives);
        lemma = new Lemma(-1,"","");
    }
    
    /**
     * нейтральный вариант полного названия
     * @return полное название
     */
    public String getFullName(){
        String res = super.getName();
        // For name "cats", lemma "cat" and label "n" this yields "cats [cat, n]", and an empty
        // label gives "cats [cat]".
        if( lemma.getKey() >= 0 ){
            if ( lemma.getLabel().compareTo("")!=0 ) res = res + " ["+lemma.getName()+", "+lemma.getLabel()+"]" ;
            else res = res + " ["+lemma.getName()+"]" ;
        }
        return res;
    }
    
    public Lem_Node_wLemma(Lem_Node simpleNode){
        super(simpleNode.getKey(), simpleNode.getWF(), simpleNode.getName(), simpleNode.getAlternatives());
        lemma = new Lemma(-1,"","");
    }
    public Lem_Node getSimple(){
        return super.getCopy();
    }
    
    public void updateWFData(LemDataFunc ldb){        
        // With no word form the lemma is reset to the placeholder, so data from an earlier call
        // does not linger.
        if( super.isWFDefined() ){
            WF_Lem_inside wf = ldb.getWF_Extended( super.getWF() );
            lemma = wf.getLemma();
        }
        else{
            lemma = new Lemma(-1,"","");    
        }
    }
    
    public Lem_Node_wLemma(int key, int wfKey, String name, int baseKey, String baseName, String label, Integer alternatives){
        super(key, wfKey, name, alternatives);
        lemma = new Lemma(baseKey, baseName, label);
    }
    
    /**
     * Takes key, word form and name from simpleNode, but the alternatives come from the argument.
     */
    public Lem_Node_wLemma(Lem_Node simpleNode, int baseKey, String baseName, String label, Integer alternatives){
        super(simpleNode.getKey(), simpleNode.getWF(), simpleNode.getName(), alternatives);
        lemma = new Lemma(baseKey, baseName, label);
    }
    
    public Lemma getLemma(){
        return lemma;
    }
}
