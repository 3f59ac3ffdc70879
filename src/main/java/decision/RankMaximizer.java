/*
 * Computes a composite rank for each sample as a weighted sum of its probability rank and usage
 * rank, and stores it in the sample's compRank field. It then sorts those composite ranks into a
 * fixed-width histogram that can be written out as CSV. calcCompRanks must run before
 * getHistogram, because getHistogram only reads compRank.
 */
package decision;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RankMaximizer {
  @SuppressWarnings("unused")
  private static final Logger logger = LoggerFactory.getLogger(RankMaximizer.class);
  
  public static class Histogram {
    private final double minValue;
    private final double maxValue;
    private final int buckets;
    private final int[] values;
    
    public Histogram(double minValue, double maxValue, int buckets, int[] values) {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.buckets = buckets;
      this.values = values;
    }

    /**
     * Each line holds the midpoint of one bucket and its count, separated by a semicolon. With min
     * 0, max 10 and 5 buckets, delta is 2 and the first line starts with 1.0.
     */
    public String csv() {
      StringBuilder sb = new StringBuilder();
      final double delta = (maxValue - minValue)/buckets;
      int i = 0;
      for (int val : values) {
        if (sb.length() != 0) {
          sb.append("\n");          
        }
        sb.append(minValue + i*delta + delta/2).append(";").append(val);
        ++i;
      }
      return sb.toString();
    }
  }
  ;

  public static class CompositeRank {
    private final double k1;
    private final double k2;
    
    private static final double COEFF_SUM = 1;
    
    private CompositeRank(double k1, double k2) {
      this.k1 = k1;
      this.k2 = k2;
    }
    
    /**
     * Both weights are COEFF_SUM / 2, so each is 0.5.
     */
    public static CompositeRank withEqualCoeffs() {
      double part = COEFF_SUM / 2;
      
      return new CompositeRank(part, part);
    }
    
    public static CompositeRank create(double k1, double k2) {
      return new CompositeRank(k1, k2);
    }
    
    private double calcCompRank(Sample sample) {
      return sample.probRank * k1 + sample.usageRank * k2;
    }
  }
  
  public static void calcCompRanks(List<Sample> samples, CompositeRank cr) {
    for (Sample sample : samples) {
      sample.compRank = cr.calcCompRank(sample);
    }
  }
  
  public static Histogram getHistogram(List<Sample> samples, int bucketsCount) {
    double minValue = Double.MAX_VALUE;
    double maxValue = 0;
    for (Sample sample : samples) {
      if (sample.compRank >= maxValue) {
        maxValue = sample.compRank;
      }
      if (sample.compRank <= minValue) {
        minValue = sample.compRank;
      }
    }
   
    // With min 0, max 10 and 5 buckets, delta is 2, so a rank of 10 gives floor(5) = 5, which the
    // check below moves into bucket 4. If every rank is equal, delta is 0, the division gives NaN,
    // and the int cast puts every sample in bucket 0.
    double delta = (maxValue - minValue)/bucketsCount;
    int[] list = new int[bucketsCount];
    for (Sample sample : samples) {
      // buckets start at minValue, the maximum falls into the last one
      int bucket = (int) Math.floor((sample.compRank - minValue)/delta);
      if (bucket == bucketsCount) {
        bucket--;
      }
      list[bucket]++;
    } 
    
    return new Histogram(minValue, maxValue, bucketsCount, list);
  }
}
