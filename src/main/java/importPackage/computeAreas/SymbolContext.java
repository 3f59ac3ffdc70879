/*
 * Carries one symbol's weights toward an area and two flags; kCom alone can be replaced later
 * through setkCom.
 */
package importPackage.computeAreas;

public class SymbolContext {
    private int key;
    private double kIn, kOut, kCom; /* K Тяготение */
    private boolean inLearn, inArea; /* В обучении, В данной площади */

    /**
     * inArea comes before inLearn here, the reverse of the field declaration, so swapped arguments
     * silently exchange the two flags.
     */
    public SymbolContext(int key, double kIn, double kOut, double kCom, boolean inArea, boolean inLearn){
        this.key = key;
        this.kIn = kIn;
        this.kOut = kOut;
        this.kCom = kCom;
        this.inArea = inArea;
        this.inLearn = inLearn;
    }

    public int getKey() {
        return key;
    }

    public double getkCom() {
        return kCom;
    }

    public double getkIn() {
        return kIn;
    }

    public double getkOut() {
        return kOut;
    }

    public boolean isInLearn() {
        return inLearn;
    }

    public boolean isInArea() {
        return inArea;
    }

    public void setkCom(double kCom) {
        this.kCom = kCom;
    }
}
