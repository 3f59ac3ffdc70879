package prirotra;

import java.util.Set;

/**
 * Interface:
 * Cognem base should operate with objects, which supports this interface.
 */
public interface Cognema_Interface extends Comparable<Cognema_Interface> {
    /**
     * Zero or below marks a virtual entry.
     */
    public int getKey();

    public String getSign();
    public String getSense();
    public int getMethod();

    public boolean isReceipt();
    public void setKey(int key);

    public String getAreas();
    public Set<Integer> getAreasKeys();

    /**
     * True when the key is zero or negative.
     */
    public boolean isVirtual();
    public boolean isFullFeatured();

    /**
     * Returns the interface type so that implementations can return their own subclass.
     */
    public Cognema_Interface clone();


}
