/*
 * Settable bean holding the application ID returned through BingIDGetter.
 */
package ir;

public class BingProperties implements BingIDGetter {
    private String bingID;

    @Override
    public String getBingID() {
        return bingID;
    }

    public void setBingID(String bingID) {
        this.bingID = bingID;
    }

}
