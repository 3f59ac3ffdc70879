/*
 * Pairs a sentence's text with its scored units, indexed by PUnit for lookups.
 * fromPreprocessedQuery builds samples from a report and has the regression model score them. Each
 * sample becomes a RankedUnit named through maps, and the units are sorted by score in ascending
 * order. It returns null when the report lacks the counts the model needs, or when too many units
 * come before the first one that Sample.createFrom marked true. createMock gives every
 * space-separated token weight 0.5.
 */
package syletia.entity;

import ComplexModel.PUnit;

import com.google.common.collect.Sets;

import decision.RankedSamples;
import decision.RegressModel;
import decision.Sample;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import jalmeTec.GMapsFixedType;

import report.ReportWithStats;

public class RankedSentence implements DocOfTerms, Serializable {

  public String sentence;

  public final HashSet<RankedUnit> rankedSet;

  /**
   * With duplicate PUnits, the later RankedUnit wins here.
   */
  public final HashMap<PUnit, RankedUnit> originMap;

  public Set<PUnit> correctSet;

  public RankedSentence(String sentence, Collection<RankedUnit> rankedSet) {
    this.sentence = sentence;
    this.rankedSet = new HashSet<>(rankedSet);
    HashMap<PUnit, RankedUnit> map = new HashMap<>();
    for (RankedUnit ru: rankedSet)
      map.put(ru.unit, ru);
    originMap = map;
  }

  @NotNull
  public static RankedSentence createMock(@NotNull String sentence) {
    Set<RankedUnit> units = Sets.newHashSet();
    // Consecutive spaces give empty tokens, and each still becomes a unit.
    String[] tokens = sentence.split(" ");
    for (String token: tokens)
      units.add(new RankedUnit(PUnit.createMock(token), 0.5));
    return new RankedSentence(sentence, units);
  }

  @Override
  public HashSet<RankedUnit> getContent() {
    // Returns the live set; changes to it do not update originMap.
    return rankedSet;
  }

  @Override
  public boolean contains(PUnit unit) {
    return originMap.containsKey(unit);
  }

  @Override
  public int size() {
    // Counts units, and TF_IDF.tf uses this as its divisor.
    return rankedSet.size();
  }

  @Override
  public double weigth(PUnit unit) {
    if (contains(unit))
      return originMap.get(unit).feature;
    else
      return 0;
  }

  @Nullable
  public static RankedSentence fromPreprocessedQuery(@NotNull ReportWithStats report, @NotNull GMapsFixedType maps,
                                                     @NotNull RegressModel model, @Nullable Integer maxUnitsBeforeSuitable)
          throws Exception {
    // The report is ranked in the model's layout; one without the counts that the model takes is
    // left out.
    if (model.withIR() && !report.isStatsProvided())
      return null;
    // Marks the report as having no counts whenever the model does not use them, even if it has
    // them.
    report.setStatsProvided(model.withIR());
    // The Boolean records whether each sample is suitable; the loop uses it to fill
    // rUnitsSuitable.
    Map<Sample, Boolean> samples = Sample.createFrom(report);
    RankedSamples rankedSamples = model.eval(samples.keySet());
    List<RankedUnit> rUnits = new ArrayList<>();
    Set<RankedUnit> rUnitsSuitable = new HashSet<>();
    for (Sample s: rankedSamples.getSamples()) {
      PUnit unit = new PUnit(s.symbolKey, maps.getSymName(s.symbolKey));
      RankedUnit ru = new RankedUnit(unit, rankedSamples.getValue(s));
      rUnits.add(ru);
      if (samples.get(s))
        rUnitsSuitable.add(ru);
    }
    // Ascending, the opposite of Builder's order, so the lowest model value comes first.
    Collections.sort(rUnits, new Comparator<RankedUnit>() {
      @Override
      public int compare(RankedUnit o1, RankedUnit o2) {
        if (o1.feature > o2.feature) return 1;
        else if (o1.feature < o2.feature) return -1;
        else return 0;
      }
    });
    // Reject the query when too many units precede the first suitable one
    if (maxUnitsBeforeSuitable != null) {
      // Trace with a limit of 2: three unsuitable units pass with i reaching 3, and a fourth
      // returns null. If no unit is suitable and there are at most three, the query is kept.
      int i = 0;
      for (RankedUnit ru: rUnits) {
        if (rUnitsSuitable.contains(ru)) break;
        if (i > maxUnitsBeforeSuitable) return null;
        i++;
      }
    }
    // The sense text from the report's cognitive info becomes the sentence.
    return new RankedSentence(report.getCognInfo().getSense(), rUnits);
  }

}
