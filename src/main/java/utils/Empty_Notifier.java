/*
 * Minimal Notification_Interface implementation that keeps counters and a status in fields and
 * prints addMsg text to the given stream; setMsg and composeIterationStatus do nothing, and stop
 * starts false and is never changed here, so getStop always returns false.
 */
package utils;

import java.io.PrintStream;

public class Empty_Notifier implements Notification_Interface {    
    
    private PrintStream out;
    
    private int total;
    private int current;
    private boolean stop;    
    private BaseThread.TThreadStatus status;
    
    
    public Empty_Notifier(PrintStream out){this.out = out; total = 0; current = 0; stop = false; status = BaseThread.TThreadStatus.INITIALIZED;}
        
    public void composeIterationStatus(){}
    
    public void addMsg(String s){out.println(s);}
    
    public void setMsg(String s){}
    
    public void setTotal(int val){total = val;}
    
    public void setCurrent(int val){current = val;}
    
    public void incCurrent(){current++;}
    
    public int getTotal(){return total;}
    
    public int getCurrent(){return current;}
    
    public boolean getStop(){return stop;}

    public BaseThread.TThreadStatus getStatus(){return status;}
    
    public void setStatus(BaseThread.TThreadStatus status){this.status = status;}
}
