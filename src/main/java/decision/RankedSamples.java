/*
 * Holds a score for each sample and evaluates binary classification at a cutoff. A sample is
 * predicted positive when its score is at least the cutoff, and its positive flag is the truth.
 * The resulting confusion counts feed accuracy, precision, recall and specificity. optCutoff scans
 * these over every distinct score, ROC_Points turns them into a receiver operating curve, and the
 * static helpers integrate that curve and pick the point closest to the ideal corner.
 */
package decision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RankedSamples {

  private final Map<Sample, Double> map = new HashMap<Sample, Double>();
  /**
   * Distinct scores in ascending order, used as candidate cutoffs; duplicates collapse through the
   * HashSet.
   */
  private final List<Double> levels; 
  
  public RankedSamples(Map<Sample, Double> map) {
    this.map.putAll(map);
    this.levels = new ArrayList<Double>();
    levels.addAll(new HashSet<Double>(map.values()));
    Collections.sort(levels);
  }
  
  public Set<Sample> getSamples() {
    return map.keySet(); 
  }
  
  public Double getValue(Sample sample) {
    return map.get(sample);
  }
  
  // >= cutoff
  public Collection<Sample> truePositive(double cutoff) {
    List<Sample> res = new LinkedList<Sample>();
    for (Entry<Sample, Double> en : map.entrySet()) {
      if (en.getKey().positive && en.getValue() >= cutoff) {
        res.add(en.getKey());
      }
    }
    
    return res;
  }
  
  // <<-- code duplication
  public long truePositiveSize(double cutoff) {
    long res = 0;
    for (Entry<Sample, Double> en : map.entrySet()) {
      if (en.getKey().positive && en.getValue() >= cutoff) {
        ++res;
      }
    }
    
    return res;
  }
  
  public Collection<Sample> falsePositive(double cutoff) {
    List<Sample> res = new LinkedList<Sample>();
    for (Entry<Sample, Double> en : map.entrySet()) {
      if ((!en.getKey().positive) && en.getValue() >= cutoff) {
        res.add(en.getKey());
      }
    }
    
    return res;
  }
  
  public long falsePositiveSize(double cutoff) {
    long res = 0;
    for (Entry<Sample, Double> en : map.entrySet()) {
      if ((!en.getKey().positive) && en.getValue() >= cutoff) {
        ++res;
      }
    }
    
    return res;
  }
  
  // <
  public Collection<Sample> trueNegative(double cutoff) {
    List<Sample> res = new LinkedList<Sample>();
    for (Entry<Sample, Double> en : map.entrySet()) {
      if ((!en.getKey().positive) && en.getValue() < cutoff) {
        res.add(en.getKey());
      }
    }
    
    return res;
  }
  
  public long trueNegativeSize(double cutoff) {
    long res = 0;
    for (Entry<Sample, Double> en : map.entrySet()) {
      if ((!en.getKey().positive) && en.getValue() < cutoff) {
        ++res;
      }
    }
    
    return res;
  }
  
  public Collection<Sample> falseNegative(double cutoff) {
    List<Sample> res = new LinkedList<Sample>();
    for (Entry<Sample, Double> en : map.entrySet()) {
      if ((en.getKey().positive) && en.getValue() < cutoff) {
        res.add(en.getKey());
      }
    }
    
    return res;
  }
  
  public long falseNegativeSize(double cutoff) {
    long res = 0;
    for (Entry<Sample, Double> en : map.entrySet()) {
      if ((en.getKey().positive) && en.getValue() < cutoff) {
        ++res;
      }
    }
    
    return res;
  }
  
  /**
   * Evaluates the chosen metric at every distinct score and returns the score where it peaks. The
   * strict comparison keeps the lowest cutoff on ties, and a NaN value never replaces an earlier
   * pick. With no samples, levels.get(0) throws IndexOutOfBoundsException.
   */
  public Double optCutoff(IR_Parameter param) {
    double[] paramValue = new double[levels.size()];
    for (int i = 0; i < levels.size(); ++i) {
      paramValue[i] = getParam(param, levels.get(i));
    }
    
    // Find index with max param value
    int accIndex = 0;
    for (int i = 0; i < paramValue.length; ++i) {
      if (paramValue[i] > paramValue[accIndex]) {
        accIndex = i;
      }
    }
    
    return levels.get(accIndex);
  }
  
  public Double getParam(IR_Parameter param, double cutoff) {
    if (param == IR_Parameter.Accurancy) {
      return accuracy(cutoff);
    } else if (param == IR_Parameter.Precision) {
      return precision(cutoff);
    } else if (param == IR_Parameter.Recall) {
      return recall(cutoff);
    } else {
      throw new IllegalArgumentException();
    }    
  }
  
  public enum IR_Parameter {
    Accurancy,
    Precision,
    Recall;

    @Override
    public String toString() {
      if (this == Accurancy) {
        return "accuracy";
      } else if (this == Precision) {
        return "precision";
      } else if (this == Recall) {
        return "recall";
      } else {
        throw new IllegalArgumentException();
      }
    }
  };
  
  /**
   * Every sample falls into exactly one of the four groups, so this is the share classified
   * correctly. With an empty map it is 0/0, which is NaN.
   */
  public Double accuracy(double cutoff) {
    return (double)(truePositiveSize(cutoff) + trueNegativeSize(cutoff)) / map.size();
  }
  
  public Double precision(double cutoff) {
    long tp = truePositiveSize(cutoff);
    long fp = falsePositiveSize(cutoff);
    // When no sample reaches the cutoff, tp + fp is 0 and the result is NaN rather than an
    // exception, because the division is done in double.
    return (double)tp / (tp + fp);
  }
  
  public Double recall(double cutoff) {
    long tp = truePositiveSize(cutoff);
    long fn = falseNegativeSize(cutoff);
    return (double)tp / (tp + fn);
  }
  
  private Double sensivity(double cutoff) {
    return recall(cutoff);
  }
  
  private Double specificity(double cutoff) {
    long tn = trueNegativeSize(cutoff);
    long fp = falsePositiveSize(cutoff);
    // Share of negatives scored below the cutoff, which grows as the cutoff rises; 3 of 4
    // negatives below it gives 0.75.
    return (double)tn / (tn + fp); 
  }
  
  /**
   * Walks cutoffs from lowest to highest and adds a point only when specificity differs from the
   * last added point, so a run of levels with equal specificity yields only its first level.
   * Because prevSP starts at 0, the lowest cutoff adds no point: no sample lies below it, so
   * specificity there is 0 whenever negatives exist.
   */
  public List<ROCPoint> ROC_Points() {
    List<ROCPoint> res = new LinkedList<ROCPoint>();
    
    double prevSP = 0;
    for (Double cutoff : levels) {
      double sp = specificity(cutoff);
      if (sp != prevSP) {
        res.add(new ROCPoint(sp, sensivity(cutoff), cutoff));
        prevSP = sp;
      }
    }
    
    return res;
  }
  
  public static class ROCPoint {
    public double sp;
    public double se;
    public double cutoff;
    
    public ROCPoint(double sp, double se, double cutoff) {
      this.sp = sp;
      this.se = se;
      this.cutoff = cutoff;
    }
    
    /**
     * Euclidean distance from (sp, se) to the ideal (1, 1). For sp 0.8 and se 0.6 it is sqrt(0.04
     * + 0.16), about 0.447.
     */
    public double calcDistance() {
      return Math.sqrt((1-se)*(1-se) + (1-sp)*(1-sp));
    }
  };
  
  /**
   * Trapezoid rule over the points in list order, with x = 1 - specificity and y = sensitivity;
   * min(y1, y2) + |y1 - y2| / 2 is the mean of y1 and y2. For (x 0, y 0.5) then (x 0.5, y 1), the
   * strip is 0.5 * 0.75 = 0.375. Fewer than two points give 0.
   */
  public static double area(List<ROCPoint> points) {
    double area = 0;
    if (points.size() < 2) {
      return 0;
    }
    
    double x1 = 1 - points.get(0).sp;
    double y1 = points.get(0).se;
    for (int i = 1; i < points.size(); ++i) {
      double x2 = 1 - points.get(i).sp;
      double y2 = points.get(i).se;
      area += Math.abs(x2 - x1) * (Math.min(y1, y2) + (Math.abs(y1-y2) / 2));
      x1 = x2;
      y1 = y2;
    }
    
    return area;
  }
  
  /**
   * Returns a copy of the first point with the smallest distance to (1, 1). An empty list throws
   * from points.get(0).
   */
  public static ROCPoint optimalPoint(List<ROCPoint> points) {
    ROCPoint pt = points.get(0);
    double dist = pt.calcDistance();
    for (int i = 1; i < points.size(); ++i) {
      ROCPoint ipt = points.get(i);
      if (ipt.calcDistance() < dist) {
        pt = ipt;
        dist = pt.calcDistance();
      }
    }
    
    return new ROCPoint(pt.sp, pt.se, pt.cutoff);
  }
}
