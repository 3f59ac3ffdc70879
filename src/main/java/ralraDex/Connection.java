/*
 * Holds one weighted link from a stimulus node key to a reaction node key, with its own key, an
 * integer frequency and a probability. Only the probability can change after construction.
 */
package ralraDex;

public class Connection implements Connection_Interface {
    protected int key;
    protected int stim;
    protected int reak;    
    
    protected int freq;
    
    protected double prob;
    
    public Connection(int key,
                      int stim,
                      int reak,                      
                      int freq, 
                      double prob){
        this.key = key;
        this.stim = stim;
        this.reak = reak;        
        this.freq = freq;
        this.prob = prob;
    }
    
    public void setProb(double prob){
        this.prob = prob;
    }

    @Override
    public int getKey() {
        return key;
    }

    @Override
    public double getProb() {
        return prob;
    }

    @Override
    public int getReak() {
        return reak;
    }

    @Override
    public int getStim() {
        return stim;
    }

    @Override
    public int getFreq() {
        return freq;
    }
    
    @Override
    public String toString(){
        // Key and probability are left out of the text, so stim 3, freq 5 and reak 7 give "Conn 3
        // -[5]-> 7".
        String str = "Conn "+String.valueOf(stim)+" -["+String.valueOf(freq)+"]-> "+String.valueOf(reak);
        return str;
    }    

}
