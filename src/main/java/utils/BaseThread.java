/*
 * Base for worker threads that track progress as current out of total, keep a status and a message
 * list, and carry a stop flag. setStopTrue sets the flag from any thread and getStop reads it. The
 * counters and status are read and written through Notification_Interface methods, with
 * composeIterationStatus and addMsg left to subclasses.
 */
package utils;

public abstract class BaseThread extends Thread implements Notification_Interface {

    //stop может меняться из других потоков для остановки работы, поэтому volatile
    protected volatile Boolean stop = false;
    protected Integer total = 1;
    protected Integer current = 0;
    protected String statusMsg = "";

    protected TThreadStatus status;
    @Override
    public TThreadStatus getStatus() {
        return status;
    }
    @Override
    public void setStatus(TThreadStatus status) {
        this.status = status;
    }
    @Override
    public boolean getStop() {
        return stop;
    }

    public enum TThreadStatus {

        INITIALIZED, WORK, DONE, CANCELED, ERROR
    }

    public BaseThread() {
        status = TThreadStatus.INITIALIZED;
    }

    public void setStopTrue() {
        stop = true;
    }

    @Override
    public int getCurrent() {
        return current;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void setTotal(int val) {
        // Setting a new total restarts progress, so current counts up from 0 toward the new total.
        total = val;
        current = 0;
    }

    @Override
    public void setCurrent(int val) {
        current = val;
    }

    @Override
    public void incCurrent() {
        current++;
    }

    @Override
    public abstract void composeIterationStatus();

    @Override
    public abstract void addMsg(String message);

    public SynchronizedMsgList msg = new SynchronizedMsgList();
}
