/*
 * Records a modeling session's search settings for the report: mode and range as their string
 * forms, the length bounds, the filter's text, and a description of its size.
 */
package report;

import modeling.SessionOptions;

public class Options {

    public String mode;

    private String range;

    private int maxlen;

    private int minlen;

    private String areas;
    private String symsInFilter;

    /**
     * mode and range are turned into strings at once, so neither may be null.
     */
    public Options(SessionOptions.SearchMode mode, SessionOptions.RangeRestriction range, int maxlen, int minlen, String areas, String symsInFilter) {
        this.mode = mode.toString();
        this.range = range.toString();
        this.maxlen = maxlen;
        this.minlen = minlen;
        this.areas = areas;
        this.symsInFilter = symsInFilter;
    }

    private Options() {
    }

    public String getAreas() {
        return areas;
    }

    public int getMaxlen() {
        return maxlen;
    }

    public int getMinlen() {
        return minlen;
    }

    public String getMode() {
        return mode;
    }

    public String getRange() {
        return range;
    }

    public String getSymsInFilter() {
        return symsInFilter;
    }

}
