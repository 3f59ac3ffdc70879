/*
 * Represents one query and symbol pair as a feature vector of probability rank, usage rank and an
 * optional docsIDF, labelled by a positive flag, and converts such vectors to Weka instances.
 * Samples are built from reports through createFrom, can be limited to sets holding both labels,
 * and can be serialized to and parsed from a semicolon-separated line. A negative docsIDF marks a
 * sample without the IR feature, and that choice fixes the Weka attribute layout. All samples
 * handed to Weka together must therefore share it.
 */
package decision;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import report.RUnitDocsStats;
import report.ReportWithStats;

import utils.IRFuncs;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class Sample {
  private static final Logger LOG = LoggerFactory.getLogger(Sample.class);
  
  public final int queryKey;
  public final int symbolKey;
  public final int probRank;
  public final int usageRank;
  /**
   * A negative value, -1 from createOnlyModeling, means the sample has no IR feature; see withIR.
   */
  public final double docsIDF;
  /**
   * Mutable and left out of equals and hashCode, so it may change while the sample is in a hash
   * set.
   */
  public double compRank;
  /**
   * Part of equals and hashCode, so it must not change while the sample sits in a hash-based
   * collection, or lookups of that sample fail.
   */
  public boolean positive;  
  
  /**
   * Shared attribute layouts: probRank, usageRank, optional docsIDF, then isPositive as the last
   * attribute, which asWekaInstances makes the class.
   */
  public final static FastVector wekaAttWithIR = composeWekaAttributes(true);
  public final static FastVector wekaAttOnlyModeling = composeWekaAttributes(false);
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[q:").append(queryKey).append(",s:").append(symbolKey).append("]")
        .append(", positive: ").append(positive)
        .append(" pRank: ").append(probRank).append(", uRank: ").append(usageRank);
    if (docsIDF >= 0.0) {
      sb.append(", dIDF: ").append(docsIDF);
    }
    sb.append(", compRank: ").append(compRank);
    return sb.toString();
  }
  
  private Sample(int queryKey, int symbolKey, boolean positive, int probRank, int usageRank, double docsIDF) {
    this.queryKey = queryKey;
    this.symbolKey = symbolKey;
    this.probRank = probRank;
    this.usageRank = usageRank;
    this.docsIDF = docsIDF;
    this.positive = positive;
  }

  /**
   * Writes seven fields, each followed by a semicolon, in the order readSerialized expects; no
   * line break is added.
   */
  public void appendSerialized(@NotNull StringBuilder sb) {
    sb.append(queryKey).append(";").append(symbolKey)
      .append(";").append(probRank).append(";").append(usageRank)
      .append(";").append(docsIDF)
      .append(";").append(compRank).append(";").append(positive).append(";");
  }
  
  @NotNull
  public static Sample readSerialized(@NotNull String sb) {
    // String.split drops trailing empty strings, so the final semicolon still yields exactly 7
    // tokens; for example, 1;2;3;4;-1.0;0.0;true; splits into 7.
    String[] tokens = sb.split(";");
    
    if (tokens.length != 7) {
      LOG.error("Wrong count of tokens in serialized Sample: {}", sb);
      throw new RuntimeException("Wrong count of tokens in serialized Sample");
    }
    
    int i = 0;
    int queryKey = Integer.valueOf(tokens[i++]);
    int symbolKey = Integer.valueOf(tokens[i++]);
    int probRank = Integer.valueOf(tokens[i++]);
    int usageRank = Integer.valueOf(tokens[i++]);
    double docsIDF = Double.valueOf(tokens[i++]);
    // compRank is parsed for validation only and not restored
    double compRank = Double.valueOf(tokens[i++]);
    // Boolean.valueOf returns true only for the text true, in any case; every other token gives
    // false.
    boolean positive = Boolean.valueOf(tokens[i++]);
    
    // createWithIR keeps the parsed docsIDF as is, so a stored -1.0 comes back as a sample without
    // the IR feature.
    return Sample.createWithIR(queryKey, symbolKey, positive, probRank, usageRank, docsIDF);
  }

  public boolean withIR() {
    return docsIDF >= 0.0;
  }
  
  public static Sample createWithIR(int queryKey, int symbolKey, boolean positive, int probRank, int usageRank, double docsIDF) {
    return new Sample(queryKey, symbolKey, positive, probRank, usageRank, docsIDF);
  }
  
  public static Sample createOnlyModeling(int queryKey, int symbolKey, boolean positive, int probRank, int usageRank) {
    return new Sample(queryKey, symbolKey, positive, probRank, usageRank, -1);
  }
  
  private static FastVector composeWekaAttributes(boolean withIR) {
    FastVector fvWekaAttributes = new FastVector(3);
    // 1. set up attributes
    fvWekaAttributes.addElement(new Attribute("probRank"));
    fvWekaAttributes.addElement(new Attribute("usageRank"));
    if (withIR) {
      fvWekaAttributes.addElement(new Attribute("docsIDF"));
    }
    
    // + Predict
    fvWekaAttributes.addElement(new Attribute("isPositive"));
    return fvWekaAttributes;
  }
  
  public static Instances asWekaInstances(Iterable<Sample> samples) {
    // Empty input is rejected because the layout is taken from the first sample.
    if (samples == null || (!samples.iterator().hasNext())) {
      throw new IllegalArgumentException("Empty samples are not allowed.");
    }
    boolean withIR = samples.iterator().next().withIR();
    
    Instances instances;
    if (withIR) {
      instances = new Instances("samples", wekaAttWithIR, 0);
      // The class is the last attribute: index 3 with docsIDF, 2 without.
      instances.setClassIndex(3);
    } else {
      instances = new Instances("samples", wekaAttOnlyModeling, 0);
      instances.setClassIndex(2);
    }
    
    for (Sample sample: samples) {
      if (sample.withIR() != withIR) {
        throw new IllegalArgumentException("Sample doesn't aggree with settings");
      }
      instances.add(sample.asInstance());
    }
    return instances;
  }

  public Instance asInstance() {
    Instance instance;
    if (withIR()) {
      // Values follow the attribute order of the matching layout, with the label stored as 1.0 or
      // 0.
      instance = new Instance(4);
      instance.setValue(0, probRank);
      instance.setValue(1, usageRank);
      instance.setValue(2, docsIDF);
      instance.setValue(3, positive ? 1.0 : 0);
    } else {
      instance = new Instance(3);
      instance.setValue(0, probRank);
      instance.setValue(1, usageRank);
      instance.setValue(2, positive ? 1.0 : 0);
    }
    
    return instance;
  }
  
  /**
   * Equal samples from different reports merge into one set element.
   */
  public static Set<Sample> createAsIs(List<ReportWithStats> reports) {
    Set<Sample> samples = new HashSet<Sample>();
    for (ReportWithStats rep : reports) {
      samples.addAll(createFrom(rep).keySet());
    }
    return samples;
  }
  
  
  /**
   * Returns null, with a warning, unless the set holds at least one positive and one negative
   * sample.
   */
  @Nullable
  public static Set<Sample> createEvalOrTrainSet(@NotNull List<ReportWithStats> reports) {
    Set<Sample> samples = createAsIs(reports);
    return passIfPositiveAndNegativePresented(samples);
  }
  
  @Nullable
  private static Set<Sample> passIfPositiveAndNegativePresented(Set<Sample> samples) {  
    if (!Iterables.any(samples, isPositive)) {
      LOG.warn("Not enought data - positive set is empty.");
      return null;
    }
    
    if (!Iterables.any(samples, isNegative)) {
      LOG.warn("Not enought data - negative set is empty.");
      return null;
    }
    
    return samples;
  }
  
  /**
   * Builds one sample per unit with stats. When the report provides stats, docsIDF comes from
   * IRFuncs using the report's and the unit's document counts. The map value repeats the unit's
   * suit flag, which is also the sample's label.
   */
  @NotNull
  public static Map<Sample, Boolean> createFrom(@NotNull ReportWithStats report) {
    Map<Sample, Boolean> samples = new HashMap<Sample, Boolean>();    
    
    final boolean withIR = report.isStatsProvided();
    
    for (RUnitDocsStats unit : report.getUnitsWithStats()) {
      Boolean suit = null;      
      Sample sample;
      if (withIR) {
        double docsIDF = IRFuncs.docsIDF(report.getDocsCount(), unit.getDocsCount());
        sample = Sample.createWithIR(report.getCognInfo().getKey(), unit.getUnit().getSym(), unit.getSuit(), unit.getProbRank(), unit.getUsageRank(), docsIDF);
      } else {
        sample = Sample.createOnlyModeling(report.getCognInfo().getKey(), unit.getUnit().getSym(), unit.getSuit(), unit.getProbRank(), unit.getUsageRank());
      }
      samples.put(sample, unit.getSuit());
    }
    return samples;
  }
  
  private static Predicate<Sample> isPositive = new Predicate<Sample>() {
    @Override
    public boolean apply(Sample t) {
      return t.positive;
    }
  };
  
  private static Predicate<Sample> isNegative = new Predicate<Sample>() {
    @Override
    public boolean apply(Sample t) {
      return !t.positive;
    }
  };
  
  /**
   * Copies the lazily filtered view into a new list, so later changes to the source do not affect
   * the result.
   */
  public static List<Sample> filter(Iterable<Sample> samples, Predicate<Sample> predicate) {
    List<Sample> res = new LinkedList<Sample>();
    for (Sample s : Iterables.filter(samples, predicate)) {
      res.add(s);
    }
    
    return res;
  }

  /**
   * Groups samples by queryKey; HashMultimap keeps each distinct sample once per key.
   */
  public static SetMultimap<Integer, Sample> groupByQuery(Set<Sample> set) {
    SetMultimap<Integer, Sample> multimap = HashMultimap.create();
    
    for (Sample sample : set) {
      multimap.put(sample.queryKey, sample);
    }
    
    return multimap;
  }

  /**
   * Compares docsIDF by its bit pattern, so two NaN values count as equal and 0.0 differs from
   * -0.0, matching hashCode.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Sample other = (Sample) obj;
    if (this.queryKey != other.queryKey) {
      return false;
    }
    if (this.symbolKey != other.symbolKey) {
      return false;
    }
    if (this.probRank != other.probRank) {
      return false;
    }
    if (this.usageRank != other.usageRank) {
      return false;
    }
    if (Double.doubleToLongBits(this.docsIDF) != Double.doubleToLongBits(other.docsIDF)) {
      return false;
    }
    if (this.positive != other.positive) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = 3;
    hash = 41 * hash + this.queryKey;
    hash = 41 * hash + this.symbolKey;
    hash = 41 * hash + this.probRank;
    hash = 41 * hash + this.usageRank;
    // Folds the 64 bits of docsIDF into an int the same way Double.hashCode does, keeping hashCode
    // consistent with the bitwise comparison in equals.
    hash = 41 * hash + (int) (Double.doubleToLongBits(this.docsIDF) ^ (Double.doubleToLongBits(this.docsIDF) >>> 32));
    hash = 41 * hash + (this.positive ? 1 : 0);
    return hash;
  }
}
