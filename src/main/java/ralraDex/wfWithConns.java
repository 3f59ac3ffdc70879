/*
 * Word form with a lemma object plus a list of name-based links, which starts empty. The int-lemma
 * constructors wrap the key in a lemma with an empty or a given name and label. createLemNode
 * passes this form's key and name to the data layer's node creation and returns its result.
 */
package ralraDex;

import com.google.common.collect.Lists;

import dbPackage.LemDataFunc;

import java.io.Serializable;
import java.util.ArrayList;

public class wfWithConns extends WF_Lem_inside implements Serializable{
    ArrayList<Connection_String> arrConns = Lists.newArrayList();

    public wfWithConns(WF_Lem_inside wf){
        super(wf.getKey(), wf.getName(), wf.getLemma() );
    }   
    
    public int createLemNode(LemDataFunc ldb) {
        return ldb.createNode( getKey(), getName() );
    }
    
    public wfWithConns(int key, int lemma, String name){
        super(key, name, new Lemma(lemma,"",""));
    }
    
    public wfWithConns(int key, int lemma, String name, String baseName, String label){
        super(key, name, new Lemma(lemma,baseName, label));
    }
    
    public ArrayList<Connection_String> getArrConns(){
        return arrConns;
    }
    
    /**
     * Keeps the given list by reference instead of copying it.
     */
    public void setArrConns(ArrayList<Connection_String> arrConns){
        this.arrConns=arrConns;
    }
    

}
