/*
 * Holds a set of sentences with a bounded list of scored units that summarize them, and answers
 * term queries from those units, not from the sentences. The nested Builder adds up each unit's
 * TF-IDF score over all given sentences, sorts the totals in descending order and keeps the top
 * ones. createMock instead splits a string on periods and keeps every token at weight 0.5. The
 * constructor copies both inputs and indexes units by PUnit, so contains and weigth are map
 * lookups; later changes to the public list are not reflected in that index.
 */
package syletia.entity;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AnnotatedText implements DocOfTerms, Serializable {

  public final HashSet<RankedSentence> text;

  public final ArrayList<RankedUnit> annotation;

  /**
   * If two entries share a PUnit, the later one wins here, while both stay in annotation and both
   * count in size.
   */
  private final HashMap<PUnit, RankedUnit> map;

  public AnnotatedText(Set<RankedSentence> text, Collection<RankedUnit> annotation) {
    this.text = Sets.newHashSet(text);
    this.annotation = Lists.newArrayList(annotation);
    map = new HashMap<>();
    for (RankedUnit ru: annotation)
      map.put(ru.unit, ru);
  }

  @NotNull
  public static AnnotatedText createMock(@NotNull String text) {
    Set<RankedSentence> list = Sets.newHashSet();
    String sents[] = text.split("\\.");
    Set<RankedUnit> allUnits = Sets.newHashSet();
    for (String s: sents) {
      s = s.trim();
      if (s.isEmpty()) continue;
      RankedSentence sent = RankedSentence.createMock(s);
      list.add(sent);
      // RankedUnit keeps Object identity equality, so tokens repeated across sentences remain
      // separate entries.
      allUnits.addAll(sent.rankedSet);
    }
    List<RankedUnit> annotation = Lists.newArrayList();
    Iterator<RankedUnit> iter = allUnits.iterator();
    // Copies the set in its iteration order, so the annotation order is whatever the HashSet
    // yields.
    for (int i = 0; i < allUnits.size(); i++)
      annotation.add(iter.next());
    return new AnnotatedText(list, annotation);
  }

  @Override
  public HashSet<RankedUnit> getContent() {
    // A fresh set each call, so callers cannot change annotation through it.
    return Sets.newHashSet(annotation);
  }

  @Override
  public boolean contains(PUnit unit) {
    return map.containsKey(unit);
  }

  @Override
  public double weigth(PUnit unit) {
    // A unit outside the annotation weighs 0, not an error.
    return map.containsKey(unit) ? map.get(unit).feature : 0d;
  }

  @Override
  public int size() {
    // Counts annotation entries, which TF_IDF.tf uses as the divisor.
    return annotation.size();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // text is a HashSet, so sentence order in the output is unspecified; each sentence gets a
    // period with no space after it.
    for (RankedSentence sent: text) {
      sb.append(sent.sentence).append(".");
    }
    return sb.append(", annotation: ").append(annotation.toString()).toString();
  }

  public String textView() {
    StringBuilder sb = new StringBuilder();
    for (RankedSentence sent: text) {
      sb.append(sent.sentence).append(".");
    }
    return sb.toString();
  }

  /**
   * Scores units with a TF_IDF built over the sentence collection and caps the annotation length.
   */
  public static class Builder {

    private final TF_IDF tfIdf;

    /**
     * Zero yields an empty annotation; a negative value makes subList throw.
     */
    private final int maxAnnotationSize;

    public Builder(@NotNull TF_IDF tfIdf, int maxSizeOfAnnotation) {
      this.tfIdf = tfIdf;
      this.maxAnnotationSize = maxSizeOfAnnotation;
    }

    @NotNull
    public AnnotatedText build(@NotNull RankedSentence sentence) {
      Set<RankedSentence> set = Sets.newHashSet();
      set.add(sentence);
      return build(set);
    }

    @NotNull
    public AnnotatedText build(@NotNull Set<RankedSentence> sentences) {
      // Example: a unit scored 0.2 in one sentence and 0.1 in another totals 0.3; keySet gives
      // each unit once per sentence.
      Map<PUnit, Double> coeffs = new HashMap<>();
      for (RankedSentence sentence: sentences)
        for (PUnit unit: sentence.originMap.keySet()) {
          if (!coeffs.containsKey(unit))
            coeffs.put(unit, tfIdf.calc(unit, sentence));
          else
            coeffs.put(unit, coeffs.get(unit) + tfIdf.calc(unit, sentence));
        }
      List<RankedUnit> list = Lists.newArrayList();
      for (Map.Entry<PUnit, Double> entry: coeffs.entrySet()) {
        RankedUnit ru = new RankedUnit(entry.getKey(), entry.getValue());
        list.add(ru);
      }
      // Sorts descending by feature; equal or NaN features compare as 0.
      Collections.sort(list, new Comparator<RankedUnit>() {
        @Override
        public int compare(RankedUnit o1, RankedUnit o2) {
          if (o1.feature > o2.feature) return -1;
          else if (o1.feature < o2.feature) return 1;
          else return 0;
        }
      });
      // Keeps the first maxAnnotationSize units of the descending order, the highest-scored.
      // Math.min allows fewer units than the limit.
      return new AnnotatedText(sentences, list.subList(0, Math.min(list.size(), maxAnnotationSize)));
    }
  }

}
