/*
 * Computes inverse document frequency log10(total/withElement), e.g. 100 and 10 give 1; no
 * documents gives 0, an absent element Double.MAX_VALUE.
 */
package utils;

public class IRFuncs {

    public static double docsIDF(int docsTotal, int docsWithElement)
    {
    	if(docsTotal == -1 || docsWithElement == -1 )throw new IllegalArgumentException("Count of documents < 0");
    	if(docsTotal == 0 && docsWithElement == 0)return 0;
    	if(docsTotal < docsWithElement)docsTotal = docsWithElement;
    	if(docsWithElement == 0)return Double.MAX_VALUE;
    	return Math.log10((double)docsTotal / docsWithElement);
    }
    
}
