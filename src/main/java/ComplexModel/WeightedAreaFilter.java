/*
 * Builds a multimap once, at construction, by scanning every cognema of the prirotra; it maps each
 * lemmatized unit to the areas it shares with the requested areas. After that, agrees and filter
 * only test whether a unit is a key of that map. The description is the sorted list of requested
 * area names. forAreas returns an AnyAreaFilter instead when no areas are given.
 */
package ComplexModel;

import prirotra.Cognema_Tokenized;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jalmeTec.GrammarQueries;

import utils.CollectionUtils;

/**
 Behaviour: we keep all PUnits which are present
 in the prirotra sharing some of the demanded areas.
 Each allowed unit is stored with the common areas.
 */

public class WeightedAreaFilter implements AreaFilter {

    /**
     * HashMultimap keeps each unit-area pair once. Since WeightedArea equality uses only the area,
     * a unit seen in several cognemas with the same shared area keeps a single entry for it.
     */
    private final Multimap<PUnit, WeightedArea> allowedUnits =
            HashMultimap.create();
    private final String description;

    private WeightedAreaFilter(Collection<Integer> filterAreas,
            Map<Integer, String> areas, Collection<Cognema_Tokenized> prirotraLemmatized) {
        List<String> areasList = Lists.newArrayList();
        for (Integer area : filterAreas) {
            areasList.add(areas.get(area));
        }
        Collections.sort(areasList);
        description = CollectionUtils.collectToString(areasList);
        for (Cognema_Tokenized cogn : prirotraLemmatized) {
            // Only cognemas sharing at least one area with the filter contribute. For example,
            // filter areas {1, 2} and a cognema with {2, 7} attach area 2, with weight 1.0, to
            // each of that cognema's LEM units.
            if (CollectionUtils.hasIntersection(cogn.getAreasKeys(), filterAreas)) {
                Set<WeightedArea> commonAreas = WeightedArea.fromAreas(CollectionUtils.intersect(filterAreas,
                        cogn.getAreasKeys()));
                for (PUnit unit : cogn.getSignUnits(GrammarQueries.LemType.LEM)) {
                    allowedUnits.putAll(unit, commonAreas);
                }
            }
        }
    }

    /**
     * Uses the cognema's own area keys as the filter areas; unlike forAreas, it does not switch to
     * AnyAreaFilter for an empty set.
     */
    public static AreaFilter forCognema(Cognema_Tokenized cognema,
            Map<Integer, String> areas, Collection<Cognema_Tokenized> prirotraLemmatized) {
        return new WeightedAreaFilter(cognema.getAreasKeys(), areas, prirotraLemmatized);
    }

    public static AreaFilter forAreas(Collection<Integer> areas, Map<Integer, String> allAreas,
                                      Collection<Cognema_Tokenized> prirotraLemmatized) {
        AreaFilter filter;
        if (areas.isEmpty()) {
            filter = new AnyAreaFilter();
        } else {
            filter = new WeightedAreaFilter(areas, allAreas,
                    prirotraLemmatized);
        }
        return filter;
    }

    @Override
    public boolean agrees(PUnit unit) {
        // Lookup relies on PUnit hashCode and equals, so a unit matches when its lemma type, sym
        // and name agree, and also its SW flag, through the hash code.
        return allowedUnits.containsKey(unit);
    }

    @Override
    public List<PUnit> filter(Collection<PUnit> units) {
        List<PUnit> res = Lists.newArrayList();
        for (PUnit unit : units) {
            if (agrees(unit)) {
                res.add(unit);
            }
        }
        return res;
    }

    @Override
    public String toString() {
        return description;
    }

    @Override
    public int unitsCount() {
        // Counts distinct units, not unit-area pairs.
        return allowedUnits.keySet().size();
    }
}
