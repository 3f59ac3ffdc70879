/*
 * Supplies cache ids for a report's query, alone or with one unit.
 */
package report;

import ir.CacheEntity;

import java.util.List;

public interface ReportQueryProvider {
    CacheEntity.ID getQueryRequest();
    CacheEntity.ID getQueryWithUnitRequest(RUnit unit);
    List<? extends RUnit> getUnits();
}
