/*
 * Word form that carries its whole lemma object rather than just the lemma key, with setters for
 * key, name and lemma. Equality and hashing depend only on the lemma key and the name, not on the
 * form's own key.
 */
package ralraDex;

public class WF_Lem_inside implements Wordform_Interface{
    private int key;
    private String name;
    private Lemma lemma;
    
    public void setLemma(Lemma lemma){
        this.lemma=lemma;
    }
    public Lemma getLemma(){
        return lemma;
    }
    @Override
    public int getKey() {
        return key;
    }
    public void setKey(int key){
        this.key=key;
    }
    @Override
    public String getName() {
        String res;
        // A null name is reported as an empty string.
        if( name==null )  res = new String();
        else res=name;
        return res;
    }
    public void setName(String name){
        this.name=name;
    }
    public WF_Lem_inside(int key, String name, Lemma lemma){
        this.key=key;
        this.name=name;
        this.lemma=lemma;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if( this == obj ) res = true;
        else if(obj.getClass() != this.getClass() ) res=false;
        else{
          WF_Lem_inside wf = (WF_Lem_inside) obj;
          if ( wf.hashCode() == this.hashCode() ) res = true;
          else res = false;
        }  
        return res;
    }
    
    @Override
    public int hashCode() {
        int hash = 5;
        // Reads the lemma's key field directly, so lemma must be non-null. Forms with different
        // keys but the same lemma key and name hash alike and compare equal.
        hash = 43 * hash + this.lemma.key;
        hash = 43 * hash + (name != null ? name.hashCode() : 0);
        return hash;
    }
 
    @Override
    public int getLemmaKey() {
        return lemma.getKey();
    }

}
