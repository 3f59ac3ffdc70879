/*
 * Supplies the application ID that BINGConnector puts in requests.
 */
package ir;

public interface BingIDGetter {
    String getBingID();
}
