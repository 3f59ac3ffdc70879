package utils;

/**
 * Adds total and current counters, a stop flag and a status to StateShower.
 */
public interface Notification_Interface extends StateShower{

    void composeIterationStatus();

    /**
     * Sets count of total actions.
     * @param total
     */
    void setTotal(int total);
    /**
     * Sets current number of handled actions.
     * @param current
     */
    void setCurrent(int current);
    /**
     * Increments current field
     */
    void incCurrent();
    int getTotal();
    int getCurrent();

    boolean getStop();

    BaseThread.TThreadStatus getStatus();
    void setStatus(BaseThread.TThreadStatus status);
}
