package ComplexModel;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 An object filtering units according to their
 consistency to the data. For example, when an area
 is fixed, units with the area not present in it
 should be filtered out. Each filter should
 be a strong object implementing the filter functionality itself.
 Infrastructure like file processing should
 not be contained in such objects. This Object
 Oriented method allows to build filters on
 different levels (prirotra, sentence, whole book)
 with same interface.
 */
public interface AreaFilter extends Serializable {
    public boolean agrees(PUnit unit);
    /**
     * Returns the units of the collection for which agrees holds.
     */
    public List<PUnit> filter(Collection<PUnit> units);
    public String toString();
    /**
     * Number of distinct units the filter accepts; AnyAreaFilter returns -1, having no fixed set.
     */
    public int unitsCount();
}
