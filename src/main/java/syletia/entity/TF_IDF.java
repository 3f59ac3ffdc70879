/*
 * Computes TF-IDF for units over a fixed document set. The constructor precomputes, for each term,
 * the documents containing it. calc multiplies the document's weight divided by its size by log10
 * of total documents over matching documents. Example: with 10 documents and a term in 2, idf is
 * log10(5) ≈ 0.699.
 */
package syletia.entity;

import ComplexModel.PUnit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TF_IDF<T extends DocOfTerms> implements Serializable {

  private final Set<T> docs;

  private final Map<PUnit, HashSet<T>> terms;

  /**
   * Takes every unit found in any document's content as a term.
   */
  public static <T extends DocOfTerms> TF_IDF createFromCollection(Set<T> docs) {
    Set<PUnit> units = new HashSet<>();
    for (T d: docs)
      for (RankedUnit ru: d.getContent()) {
        units.add(ru.unit);
      }
    return new TF_IDF<>(docs, units);
  }

  public TF_IDF(Set<T> docs, Set<PUnit> terms) {
    this.docs = docs;
    Map<PUnit, HashSet<T>> map = new HashMap<>();
    for (PUnit unit: terms)
      map.put(unit, getDocs(unit, docs));
    this.terms = map;
  }

  private HashSet<T> getDocs(PUnit unit, Set<T> docs) {
    HashSet<T> subset = new HashSet<>();
    for (T d: docs) {
      if (d.contains(unit))
        subset.add(d);
    }
    return subset;
  }

  public double calc(PUnit t, T doc) {
    return (tf(t, doc) * idf(t));
  }

  double tf(PUnit t, T doc) {
    // A zero-size document gives a NaN or infinite tf.
    return (doc.weigth(t) / doc.size());
  }

  double idf(PUnit t) {
    // A term that was never indexed, or that appears in no document, gets Double.MAX_VALUE; a term
    // in every document gets 0.
    Set<T> docsWithTerm = terms.get(t);
    return ( (docsWithTerm == null || docsWithTerm.isEmpty()) ? Double.MAX_VALUE :
        Math.log10((double) docs.size()/docsWithTerm.size()) );
  }
}
