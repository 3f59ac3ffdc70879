/*
 * Implements the area filter that accepts every unit: agrees answers true for any unit, and filter
 * returns all the given units in a new list.
 */
package ComplexModel;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 Umbrella area filter for cases when no area
 filter is necessary
 */
public class AnyAreaFilter implements AreaFilter, Serializable {
    @Override
    public boolean agrees(PUnit unit)   {
        return true;
    }

    @Override
    public List<PUnit> filter(Collection<PUnit> units) {
        return Lists.newArrayList(units);
    }

    @Override
    public String toString() {
        return "Any area allowed";
    }

    /**
     * No units are held, so -1 is returned rather than a count.
     */
    @Override
    public int unitsCount() {
        return -1;
    }
}
