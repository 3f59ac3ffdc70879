/*
 * Holds the part of a report that does not depend on the unit list: cognema details, options, the
 * sign unit's two ranks, and how many distinct values each ranking had. From the cognema's sense
 * units it builds the cache ids used to look up the query alone or the query with one unit.
 * Listing units is left to subclasses.
 */
package report;

import ir.CacheEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportCore implements ReportQueryProvider{
    protected static transient Logger logger = LoggerFactory.getLogger(ReportCore.class);
    protected CognemaInfo cognInfo;
    protected Options options;
    protected Integer probRank;
    protected Integer usageRank;
    protected Integer probRanksCount;
    protected Integer usageRanksCount;
    
    public CognemaInfo getCognInfo() {
        return cognInfo;
    }

    protected ReportCore() {    }

    public ReportCore(CognemaInfo cognInfo, Options options, Integer probRank, Integer usageRank, Integer probRanksCount, Integer usageRanksCount) {
        this.cognInfo = cognInfo;
        this.options = options;
        this.probRank = probRank;
        this.usageRank = usageRank;
        this.probRanksCount = probRanksCount;
        this.usageRanksCount = usageRanksCount;
    }

    public Options getOptions() {
        return options;
    }

    protected Integer getProbRank() {
        return probRank;
    }

    protected Integer getProbRanksCount() {
        return probRanksCount;
    }

    protected Integer getUsageRank() {
        return usageRank;
    }

    protected Integer getUsageRanksCount() {
        return usageRanksCount;
    }

    @Override
    public CacheEntity.ID getQueryRequest() {
        // senseUnits is split on single spaces, the separator Report.create joins the names with.
        List<String> query = Arrays.asList(cognInfo.getSenseUnits().split(" "));
        return new CacheEntity.ID(query);
    }

    @Override
    public CacheEntity.ID getQueryWithUnitRequest(RUnit unit) {
        List<String> prev = Arrays.asList(cognInfo.getSenseUnits().split(" "));
        List<String> query = new ArrayList<>();
        query.add(unit.getUnit().getName());
        // The sense tokens and the unit's name go in as two separate lists.
        return new CacheEntity.ID(prev, query);
    }

    @Override
    public List<RUnit> getUnits() {
        throw new RuntimeException("Not supported.");
    }

}
