/*
 * Holds two symbol keys and a weight; add sums further weights into the same instance.
 */
package importPackage.computeAreas;

public class IntersectPair {
    private int s1, s2;
    private double prob;

    public IntersectPair(int s1, int s2, double prob) {
        this.s1 = s1;
        this.s2 = s2;
        this.prob = prob;
    }

    public int getS1() {
        return s1;
    }

    public int getS2() {
        return s2;
    }

    public void add(double prob) {
        this.prob += prob;
    }

    public double getProb() {
        return prob;
    }
}
