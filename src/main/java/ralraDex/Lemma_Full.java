/*
 * Loads, edits and stores a lemma together with its word forms, which stay null until
 * updateWFsFromDB or setArrWFs. fixToDB writes the lemma, stamps each listed form with the stored
 * key and deletes stored forms no longer listed. The assume methods merge another lemma into this
 * one by moving its nodes and word forms and then deleting it.
 */
package ralraDex;

import com.google.common.collect.Lists;

import dbPackage.DatabaseFunc;
import dbPackage.LemDataFunc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Lemma_Full extends Lemma {
    private List<WF> wfs;
    
    public int getSuchCount(){
       // Counts the lemmas in the data layer that share this name and label.
       int count = ldb.getLemmsCount( getName(), getLabel() );
       return count;
    }
    
    /**
     * Word forms hold their lemma key immutably, so each one is rebuilt with this lemma's key,
     * which matters once fixToDB assigns a new key. wfs must be non-null here.
     */
    public void synchroWFBaseInfo(){
        List<WF> arr = Lists.newArrayList();        
        for (WF wf : wfs) {
            WF newWF = new WF( wf.getKey(), super.getKey(), wf.getName() );
            arr.add(newWF);
        }
        wfs = arr;
    }

    /**
     * Uses WF.equals over key, lemma and name, so a stored form matching no listed form in all
     * three is returned for removal.
     */
    private List<WF> getWFsToRemove(ArrayList<WF> arrWFsDB) {
        List<WF> arr = Lists.newArrayList(); 
        //ищем все в БД, которые отсутствуют в wfs  
        for (WF wfDB : arrWFsDB) {
            boolean exist = false;
            for (WF wf : wfs) {
                if(wf.equals( wfDB ) ){
                    exist = true;
                    break;
                }
            }
            if( !exist ) arr.add(wfDB);
        }
        return arr;
    }
    
    
    public void removeFromDB() throws SQLException {                
        // Reloading first makes the loop remove every stored word form, not only those already in
        // memory.
        updateWFsFromDB();
        ldb.execSQL("DELETE FROM lem_lemms WHERE key ="+String.valueOf(getKey()));
        for (WF wf : wfs) {
            ldb.removeWF(wf.getKey());
        }
        wfs = Lists.newArrayList();
    }
    
    public boolean fixToDB(DatabaseFunc db) throws SQLException{
        boolean res = false;
        int newKey = ldb.fixToDB(this);
        // A key of zero or less means the lemma was not stored, and nothing else is written.
        if ( newKey > 0 ) {
            key = newKey;
            // A list never loaded or set is taken from the stored WFs of the lemma.
            if( wfs == null ) updateWFsFromDB();
            synchroWFBaseInfo();
            ldb.getWFs_Extended( this );        
            // Stored forms absent from the list are deleted before the listed ones are written, so
            // removals made in memory reach storage.
            List<WF> arrToRemove = getWFsToRemove( ldb.getWFs(this) );
            //удаляем лишние WF
            for (WF wf : arrToRemove) {
                ldb.removeWF( wf.getKey() );
            }                
            for (WF wf : wfs) {
                ldb.fixWFToDB( wf );
            }
            res = true;
        }
        else{
            res = false;
        }
        
        return res;
    }
    /**
     * Set only by updateWFsFromDB, and checked by assume to skip a reload.
     */
    private boolean wfsUpdatedFromDB=false;
    
    private LemDataFunc ldb;
    
    public void setArrWFs(ArrayList<WF> arrWFs){
        wfs=arrWFs;    
    }
    
    /**
     * The clone has key -1, this name and the given label, with each word form copied under key -1
     * and lemma -1. It is not stored, and wfs must be non-null.
     */
    public Lemma_Full virtualClone(String label){
        Lemma_Full cloneBase = new Lemma_Full( ldb, -1, getName(), label);
        ArrayList<WF> cloneWFs = Lists.newArrayList();
        for (WF wf : wfs) {
            cloneWFs.add(wf.copy(-1));
        }
        cloneBase.setArrWFs(cloneWFs);
        return cloneBase;
    }
    
    public List<WF> getArrWFs(){
        if(wfs==null) wfs = Lists.newArrayList();
        return wfs;
    }
    
    public String getWFNamesString(){
       String lst = "";
       // A null list becomes empty and yields "". Otherwise the names are joined, so "cat" and
       // "cats" give "cat, cats".
       if( wfs == null ) wfs = Lists.newArrayList();
       else{
         for(WF wf : wfs){
            if( lst.length()==0 ) lst = wf.getName();        
            else lst = lst + ", "+wf.getName();
         }
       }
       return lst;
    }
    
    public boolean iswfsUpdatedFromDB(){
        return wfsUpdatedFromDB;
    }
    
    /**
     * Merges impBase into this lemma. Each of its forms named like one of ours has its nodes
     * repointed to our form and is deleted; its remaining forms are then reassigned here and
     * impBase is deleted. The matching has to run first, or same-named forms would be moved over
     * as duplicates.
     */
    public void assume(Lemma_Full impBase) throws SQLException{
        if( !iswfsUpdatedFromDB() ) updateWFsFromDB();
        impBase.updateWFsFromDB();
        for (WF wf : wfs) {
            List<WF> arrImpWFs = impBase.getArrWFs();
            for (WF impWF : arrImpWFs) {
                if( wf.getName().compareTo( impWF.getName() )==0 ){
                    ldb.updateNodesWF( impWF.getKey(), wf.getKey() );
                    ldb.removeWF( impWF.getKey() );     
                }                
            }
        }
        //мы позаботлись о старых WF.
        //теперь мы должны позаботиться о новых
        //в дел. базе данных wf ссылается на lemma
        takeForeignWFs( impBase.getKey() );
        ldb.removeBasic( impBase.getKey() );
    }
    
    public void assume(String lemmaName) throws SQLException{
        // Merges every other lemma named lemmaName into this one, one after another.
        ArrayList<Lemma> impLemms = ldb.getLemms(lemmaName);
        for (Lemma impSimple : impLemms) {
            // Skips this lemma so it is not merged into itself and deleted.
            if( impSimple.getKey() == getKey() ) continue;
            Lemma_Full impFull = new Lemma_Full( ldb, impSimple );
            assume( impFull );
        }
    }
    
    public void takeForeignWFs(int donorBase) throws SQLException{
        // Reassigns every stored word form of donorBase in one statement, leaving the in-memory
        // list untouched.
        ldb.execSQL("UPDATE lem_wf SET lemma = " + String.valueOf(getKey()) + " WHERE lemma = " + String.valueOf(donorBase));
    }
    
    public int createWF(String name, String type) throws SQLException{
        return ldb.createWF( getKey(), name, type );
    }
    
    public void changeLabel(String label) throws SQLException{
        // Writes the trimmed label, then rereads key, name and label so this object matches what
        // was stored.
        ldb.updateBaseLabel( getKey(), label.trim() );
        Lemma base = ldb.getLemma( getKey() );
        key=base.getKey();
        name=base.getName();
        this.label=base.getLabel();
    }
    
    public Lemma_Full(LemDataFunc ldb, Lemma basicData){
        super( basicData.getKey(), basicData.getName(), basicData.getLabel() );
        this.ldb=ldb;
    }
    
    public Lemma_Full(LemDataFunc ldb, int key, String name, String label){
        super(key, name, label);
        this.ldb=ldb;
    }
    
    public void updateWFsFromDB(){
        wfs = ldb.getWFs(this);
        wfsUpdatedFromDB=true;
    }

    /**
    * Только на те базовики,
    * которые частично совпадающие.    
    */
    public List<Integer> getOmonimKeys(){
        List<Integer> arr = ldb.getPartOmonims( getKey() );
        return arr;
    }
    
    public List<Integer> getFullOmonimKeys(){
        List<Integer> arr = Lists.newArrayList();
        List<Integer> arrOmonims = ldb.getFullOmonims( getKey() );
        for(int baseKey : arrOmonims){
            // Drops this lemma's own key from the full homonym keys.
            if( baseKey!= key ) arr.add(baseKey);
        }
        return arr;
    }
    
    
    public List<Lemma_Full> getOmonims(){
        List<Lemma_Full> arr = Lists.newArrayList(); 
        List<Integer> arrKeys = getOmonimKeys();        
        for(int baseKey : arrKeys){
            arr.add( new Lemma_Full( ldb, ldb.getLemma(baseKey) ) );
        }       
        return arr;
    }
    
}
