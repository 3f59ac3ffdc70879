/*
 * Read-only view of a keyed, weighted stimulus-to-reaction link.
 */
package ralraDex;

public interface Connection_Interface {
    public int getKey();
    public int getReak();
    public int getStim();    
    public int getFreq();
    public double getProb();
}
