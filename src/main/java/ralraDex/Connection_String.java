/*
 * Holds a link whose stimulus and reaction are node name strings rather than keys, together with a
 * key and a frequency.
 */
package ralraDex;

public class Connection_String {
    public int key;
    public String stim;
    public String reak;
    public int freq;
    
    public Connection_String(int key, String stim, String reak, int freq) {
        this.key = key;
        this.stim = stim;
        this.reak = reak;
        this.freq = freq;
    }
    
    /**
     * True only when both stim and reak equal conn's by compareTo. Key and freq are ignored, and
     * conn's names must be non-null.
     */
    public boolean hasSameNodeNames(Connection_String conn){
        boolean res;
        String connStim, connReak;
        
        connStim = conn.stim;
        connReak = conn.reak;
        if( ( connStim.compareTo( stim )==0 )
             && ( connReak.compareTo( reak )==0 )
        ) res = true;
        else res = false;
        
        return res;
    }
    
    @Override
    public String toString(){
        return (stim+" -["+String.valueOf(freq)+"]-> "+reak);
    }
}
