/*
 * Abstract store of search result counts keyed by query ID, with lookup, removal, clearing and
 * recording left to subclasses. Slice.create uses arrange to split the IDs of a list of reports
 * into those with a usable count and those still lacking one. addStats later moves IDs across as
 * counts arrive.
 */
package ir;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import report.RUnit;
import report.ReportQueryProvider;

public abstract class Cache {
    public abstract void clear();

    @Nullable
    public abstract Integer getResults(@NotNull CacheEntity.ID id);

    public abstract void remove(@NotNull CacheEntity.ID id);

    public abstract void reportResult(@NotNull CacheEntity.ID id, @NotNull Integer count);

    /**
     * A null or negative count marks the ID unavailable, while zero is a real count: -1 goes to
     * notAvailable, 0 goes to existed as 0.
     */
    protected void arrange(CacheEntity.ID queryReq, Map<CacheEntity.ID, Integer> existed, Set<CacheEntity.ID> notAvailable) {
        Integer count = getResults(queryReq);
        if (count == null || count < 0) notAvailable.add(queryReq);
        else existed.put(queryReq, count);
    }

    public static class Slice implements Serializable {
        public final HashMap<CacheEntity.ID, Integer> existed;
        public final HashSet<CacheEntity.ID> notAvailable;

        public Slice(HashMap<CacheEntity.ID, Integer> existed, HashSet<CacheEntity.ID> notAvailable) {
            this.existed = existed;
            this.notAvailable = notAvailable;
        }

        /**
         * Returns a read-only view, so later addStats changes show through it.
         */
        public Set<CacheEntity.ID> getNotAvailable() {
            return Collections.unmodifiableSet(notAvailable);
        }

        public Map<CacheEntity.ID, Integer> getExisted() {
            return Collections.unmodifiableMap(existed);
        }


        @Nullable
        public Integer get(CacheEntity.ID id) {
            return existed.get(id);
        }

        /**
         * Overwrites a counted ID and moves a waiting one into existed. An ID in neither set
         * throws, so a slice only tracks the IDs it was created with.
         */
        public void addStats(CacheEntity.ID id, Integer count) {
            if (existed.containsKey(id)) {
                existed.put(id, count);
            } else if (notAvailable.contains(id)) {
                existed.put(id, count);
                notAvailable.remove(id);
            } else
                throw new IllegalArgumentException("ID not presented in slice");
        }

        /**
         * Looks up each report's own query first, then one combined query per unit.
         */
        @NotNull
        public static Slice create(@NotNull List<ReportQueryProvider> reports, @NotNull Cache cache) {
            HashMap<CacheEntity.ID, Integer> existed = new HashMap<>();
            HashSet<CacheEntity.ID> notAvailable = new HashSet<>();

            for (ReportQueryProvider report : reports) {
                cache.arrange(report.getQueryRequest(), existed, notAvailable);
                for (RUnit unit : report.getUnits())
                    cache.arrange(report.getQueryWithUnitRequest(unit), existed, notAvailable);
            }

            return new Slice(existed, notAvailable);
        }
    }
}
