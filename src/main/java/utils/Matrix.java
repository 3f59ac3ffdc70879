/*
 * Sums ranks[i]*coeffs[i], rejecting arrays of unequal length; e.g. {1,2} and {0.5,0.25} give 1.0.
 */
package utils;

public class Matrix {
	public static double countLinearComb(int[] ranks, double[] coeffs)
	{
		double res = 0;
		if(ranks.length != coeffs.length)throw new IllegalArgumentException("Different arrays to mutliply");
		for(int i = 0; i < ranks.length; i++)
		{
			res += ranks[i] * coeffs[i];
		}
		return res;
	}
}
