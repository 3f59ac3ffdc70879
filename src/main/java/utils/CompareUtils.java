package utils;

public class CompareUtils {

    /**
     * Two nulls are equal; a null and a value are not.
     */
    public static boolean nullableEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
