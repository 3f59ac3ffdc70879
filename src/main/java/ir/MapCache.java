/*
 * Keeps counts in an in-memory HashMap keyed by ID, with nothing persisted. A repeated report for
 * the same ID overwrites the earlier count, and an unknown ID gives null.
 */
package ir;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MapCache extends Cache {
    private Map<CacheEntity.ID, Integer> map = new HashMap<CacheEntity.ID, Integer>();

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Integer getResults(@NotNull CacheEntity.ID id) {
        return map.get(id);
    }

    @Override
    public void remove(@NotNull CacheEntity.ID id) {
        map.remove(id);
    }

    @Override
    public void reportResult(@NotNull CacheEntity.ID id, @NotNull Integer count) {
        map.put(id, count);
    }

}
