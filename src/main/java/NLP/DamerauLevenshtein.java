package NLP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares two int sequences and returns a simple distance
 * double that shows how similar the two sequences are. The
 * algorithm used is the Damerau-Levenshtein algorithm with
 * substitution, insertion, deletion, and transposition operations,
 * each with its own configurable cost. If two sequences are equal,
 * returns 0.0.
 */
public class DamerauLevenshtein {

    private static final Logger logger = LoggerFactory.getLogger(DamerauLevenshtein.class);

    /**
     * One matrix is reused by every call, so each query overwrites the previous one's cells.
     */
    private double[][] matrix;
    private int matrixSize = 10;

    //edit costs
    double delCost = 1.0;
    double insCost = 1.0;
    double subCost = 1.0;
    double transCost = 1.0;


    public DamerauLevenshtein() {
        matrix = allocMatrix(matrixSize);
    }

    public double getDelCost() {
        return delCost;
    }

    public void setDelCost(double delCost) {
        this.delCost = delCost;
        matrix = allocMatrix(matrixSize);
    }

    public double getInsCost() {
        return insCost;
    }

    public void setInsCost(double insCost) {
        this.insCost = insCost;
        matrix = allocMatrix(matrixSize);
    }

    public double getSubCost() {
        return subCost;
    }

    public void setSubCost(double subCost) {
        this.subCost = subCost;
    }

    public double getTransCost() {
        return transCost;
    }

    public void setTransCost(double transCost) {
        this.transCost = transCost;
    }


    /**
     * Returns the matrix filled by the last distance query.
     */
    public double[][] getLastQueryMatrix() {
        // Only rows and columns up to the last input lengths belong to the last query; cells
        // beyond them may hold older values.
        return matrix;
    }

    private double[][] allocMatrix(int size) {
        double[][] newMatrix = new double[size][size];
        for (int i = 0; i < size; i++) {
            newMatrix[i][0] = i * delCost;
            newMatrix[0][i] = i * insCost;
        }
        return newMatrix;
    }

    /**
     * Gets the Damerau-Levenshtein distance between the two sequences
     * that are passed in.
     *
     * @param a A sequence to compare
     * @param b The other sequence to compare
     * @return The distance measured between the two sequences,
     *         or -1 if either of them is empty.
     */
    public double getDistance(int[] a, int[] b) {
        // An empty input returns -1 rather than the other sequence's length.
        if (a.length > 0 && b.length > 0) {
            double elemSubCost;
            int[] compOne = a;
            int[] compTwo = b;

            if (compOne.length + 1 > matrixSize
                    || compTwo.length + 1 > matrixSize) {
                // Grows to twice the needed size, so somewhat longer inputs reuse it. Example:
                // lengths 12 and 5 need 13, so the size becomes 26.
                matrixSize = 2 * Math.max(compOne.length + 1, compTwo.length + 1);
                matrix = allocMatrix(matrixSize);
            }

            for (int i = 1; i <= compOne.length; i++) {
                for (int j = 1; j <= compTwo.length; j++) {
                    //determine substitution cost
                    elemSubCost = 0;
                    if (compOne[i-1] != compTwo[j-1]) {
                        elemSubCost = subCost;
                    }
                    //do cost calculations
                    double del = matrix[i-1][j] + delCost;
                    double ins = matrix[i][j-1] + insCost;
                    double sub = matrix[i-1][j-1] + elemSubCost;
                    // Each cell holds the cheapest edit cost between the first i elements of a and
                    // the first j of b.
                    matrix[i][j] = Math.min(Math.min(del, ins), sub);   
                    //take a step back to search for transpositions
                    if (i > 1 && j > 1 && compOne[i-1] == compTwo[j-2]
                            && compOne[i-2] == compTwo[j-1]) {
                        matrix[i][j] = Math.min(matrix[i][j],
                            matrix[i-2][j-2] + transCost);
                    }
                }
            }
            return matrix[compOne.length][compTwo.length];
        } else {
            return -1;
        }
    }


    private void displayMatrix(String one, String two) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n  ").append(one);
        for (int y = 0; y <= two.length(); y++) {
            if (y - 1 < 0) {
                sb.append(" ");
            } else {
                sb.append(two.charAt(y - 1));
            }
            for (int x = 0; x <= one.length(); x++) {
                sb.append(" ").append(matrix[x][y]).append(" ");
            }
            sb.append("\n\n");
        }
        logger.info(sb.toString());
    }

}
