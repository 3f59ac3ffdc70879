/*
 * Wraps a full lemma with a homonym-type edit state. The state is set at construction and can be
 * replaced later through the setter, while the lemma data and database access come from the
 * parent.
 */
package ralraDex;

import dbPackage.LemDataFunc;

import garnoRix.OmonimsData;

public class BasicEditClass extends Lemma_Full {
    
    OmonimsData.OMON_TYPE editState;
    
    public BasicEditClass(LemDataFunc ldb, Lemma basicData, OmonimsData.OMON_TYPE editState){
        super(ldb, basicData);
        this.editState = editState;
    }
    
    public OmonimsData.OMON_TYPE getEditState(){
        return editState;
    }
    
    public void setEditState( OmonimsData.OMON_TYPE editState ){
        this.editState = editState;
    }
    
}
