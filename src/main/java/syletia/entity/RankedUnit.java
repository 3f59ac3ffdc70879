/*
 * Pairs a unit with a numeric score; equality and hashing are Object identity.
 */
package syletia.entity;

import ComplexModel.PUnit;

import java.io.Serializable;

public class RankedUnit implements Serializable {

  public final PUnit unit;

  public final double feature;

  public RankedUnit(PUnit unit, double feature) {
    this.unit = unit;
    this.feature = feature;
  }

  @Override
  public String toString() {
    return unit.toString() + ", feature: " + feature;
  }
}
