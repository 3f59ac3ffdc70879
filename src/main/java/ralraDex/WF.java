/*
 * Stores a word form's key, owning lemma key and name, with equality and hashing over all three.
 * copy makes an unstored form with key -1 under a chosen lemma.
 */
package ralraDex;

public class WF implements Wordform_Interface{
    private int key;
    
    private int lemma;
    
    private String name;
    
    public WF(int key, int lemma, String name){
        this.key=key;
        this.lemma=lemma;
        this.name=name;        
    }

    @Override
    public int getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if( this == obj ) res = true;
        else if(obj.getClass() != this.getClass() ) res=false;
        else{
          WF wf = (WF) obj;
          // Forms count as equal when their hash codes match.
          if ( wf.hashCode() == this.hashCode() ) res = true;
          else res = false;
        }  
        return res;
    }
    
    @Override
    public int hashCode() {
        // For key 2, lemma 3 and a null name: 7*31+2=219, then 219*31+3=6792, then
        // 6792*31+0=210552.
        int hash = 7;
        hash = 31 * hash + this.key;
        hash = 31 * hash + this.lemma;
        hash = 31 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }
    
    public WF copy(int lemma){
        WF newWF = new WF(-1, lemma, name);
        return newWF;
    }

    @Override
    public int getLemmaKey() {
        return lemma;
    }
    
}
