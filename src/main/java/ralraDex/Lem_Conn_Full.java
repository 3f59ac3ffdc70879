/*
 * Extends a key-based link with the two node records it joins, looked up by key through the data
 * layer. The node fields stay null until updateNodesData is called, so that call must come before
 * node access or name comparison.
 */
package ralraDex;

import dbPackage.LemDataFunc;

/** Предполагаемый класс для коннекта, составленного из записей для экземпляров узлов */
public class Lem_Conn_Full extends Connection{
    Lem_Node_wLemma stimNode;
    Lem_Node_wLemma reakNode;
    
    public Lem_Conn_Full(int key,
                     int stim,
                     int reak,                    
                     int freq, 
                     double norm_freq){
        super(key, stim, reak, freq, norm_freq);
    }
    
    /**
     * Copies every field from an existing link, probability included; the nodes are not loaded.
     */
    public Lem_Conn_Full(Connection simple){
        super(simple.getKey(), simple.getStim(), simple.getReak(), simple.getFreq(), simple.getProb() );
    } 
    
    public void updateNodesData(LemDataFunc ldb){    
        stimNode = ldb.getNode( super.getStim() );
        reakNode = ldb.getNode( super.getReak() );
    }
    
    /**
     * Matches on node names, not keys, so links between different node records with equal names
     * count as the same. Both links need their nodes loaded first.
     */
    public boolean hasSameNodeNames(Lem_Conn_Full conn){
        boolean res;
        String otherStim, otherReak;
        
        otherStim = conn.getStimNode().getName();
        otherReak = conn.getReakNode().getName();
        if( ( otherStim.compareTo( stimNode.getName() )==0 )
             && ( otherReak.compareTo( reakNode.getName() )==0 )
        ) res = true;
        else res = false;
        
        return res;
    }
    
    public Lem_Node_wLemma getReakNode(){
        return reakNode;
    }
    
    public Lem_Node_wLemma getStimNode(){
        return stimNode;
    }
}
