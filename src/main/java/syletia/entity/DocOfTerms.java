/*
 * A document seen as weighted terms, as TF_IDF queries it.
 */
package syletia.entity;

import ComplexModel.PUnit;

import java.util.Set;

public interface DocOfTerms {

  Set<RankedUnit> getContent();

  boolean contains(PUnit unit);

  double weigth(PUnit unit);

  int size();
}
