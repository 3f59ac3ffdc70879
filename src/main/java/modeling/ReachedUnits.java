package modeling;

import ComplexModel.AreaFilter;
import ComplexModel.PUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import jalmeTec.RuleInUnits;

/**
 * Контейнер для конечных / возможных символов. Имеет два диапазона поведения:
 * <ol>
 * <li>{@link #add(ExecTrans, AreaFilter)} - Добавлять
 * сведения о единицах из указанной цепочки.</li>
 * <li>{@link #limitResults(int)} - Ограничить количество добавленных
 * единиц.</li>
 * </ol>
 *
 *
 */
public class ReachedUnits implements Serializable {

  private final Set<PUnit> sense;
  private Map<Integer, ReachedUnit> units; // unit key -> ReachedUnit object
  private Set<Integer> symsToIgnore; // keys of units that should not be added

  public ReachedUnits(Collection<PUnit> sense, Set<Integer> symsToIgnore) {
    units = Maps.newHashMap();
    // Units in sense are never added; this is a private copy, so later changes to the caller's
    // collection have no effect.
    this.sense = Sets.newHashSet(sense);
    // symsToIgnore is kept by reference, so the caller's later changes to it affect add().
    this.symsToIgnore = symsToIgnore;
  }

  /**
   * 
   * @return текущий размер контейнера.
   */
  public int size() {
    return units.size();
  }

  /**
   * Оставляет в контейнере не более <i>count</i> единиц, упорядоченных по
   * вероятности.
   *
   * @param count какое количество единиц оставить.
   */
  public void limitResults(final int count) {
    // The set iterates in descending getProb() order and only the first count units are kept, so a
    // count of zero or less empties the container. Example: keys 7, 3 and 1 with probabilities
    // 0.5, 0.2 and 0.2 and count 2 keep keys 7 and 1.
    SortedSet<ReachedUnit> set = new TreeSet<ReachedUnit>(new Comparator<ReachedUnit>() {

      @Override
      public int compare(ReachedUnit o1, ReachedUnit o2) {
        int res = Double.compare(o2.getProb(), o1.getProb());
        // units with equal probability must not be merged by the set
        if (res == 0) {
          // Keys are unique within units, so the tie-break makes the order total and the set drops
          // no unit.
          res = Integer.compare(o1.getKey(), o2.getKey());
        }
        return res;
      }
    });

    Map<Integer, ReachedUnit> uts = new HashMap<Integer, ReachedUnit>();
    
    set.addAll(units.values());
    
    for(ReachedUnit unit : set){
      if(uts.size() < count){
        uts.put(unit.getKey(), unit);
      }
    }
    
    units = uts;
  }

  /**
   * Добавляет данную цепочку, добавляет все единицы, которые удовлетворяют
   * фильтру <i>filter</i>, а также добавляет цепочку в родительские цепочки для
   * этих единиц.
   *
   * @param exec цепочка для добавления.
   * @param filter фильтр.
   */
  public void add(ExecTrans exec, AreaFilter filter) {
    RuleInUnits rule = exec.getTrans().getRule();
    int pos = exec.getTrans().getStartPos();
    List<PUnit> right = rule.getRight();
    // shift counts only the units that pass the checks, so accepted units get consecutive
    // positions from the start position. Example: start 5 and a right side A, B, C with B ignored
    // gives A at 5 and C at 6.
    int shift = 0;
    for (PUnit unit : right) {
      if (unit.getSym() != null && !symsToIgnore.contains(unit.getKey()) && filter.agrees(unit) && !sense.contains(unit)) {
        ReachedUnit rUnit = new ReachedUnit(unit);
        // A unit already present is reused, so its parents accumulate across calls and across
        // repeated keys in one rule.
        if (units.containsKey(rUnit.getKey())) {
          rUnit = units.get(rUnit.getKey());
        } else {
          units.put(rUnit.getKey(), rUnit);
        }
        rUnit.addParent(exec, pos + shift);
        shift++;
      }
    }
  }

  /**
   * 
   * @return list of all added units.
   */
  public List<ReachedUnit> values() {
    return Lists.newArrayList(units.values());
  }

  /**
   * 
   * @param key key of the unit we're interested in.
   * @return ReachedUnit instance with given key or null if none was added.
   */
  public ReachedUnit getUnit(Integer key) {
    return units.get(key);
  }
}
