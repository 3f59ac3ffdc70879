/*
 * Two text sinks for progress reporting: log lines and status.
 */
package utils;

public interface StateShower {
    void addMsg(String msg);
    void setMsg(String str);
}
