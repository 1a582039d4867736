package math;

/**
 * <i>Extrema</i> offers static helpers for <code>Comparable</code> objects
 * and <code>float</code> values.
 */
public final class Extrema extends MathBase {
    
    /**
     * Compares <code>a</code> with <code>b</code>.
     * 
     * @param a the first object
     * @param b the second object
     * @return the result of {@link ComparableOrdering#maximum(Comparable, Comparable)}
     */
    public static int max(Comparable a, Comparable b) {
        // Returns the int from ComparableOrdering.maximum unchanged, not either argument.
        return ComparableOrdering.maximum(a, b);
    }
    
    
    /**
     * Delegates to {@link FloatExtrema#maxFloat(float, float...)}.
     * 
     * @param t first number
     * @param r further numbers
     * @return the result of the delegate
     */
    public static float maxFloat(float t, float... r) {
        // The separate first parameter ensures one number is always passed; r may be empty.
        return FloatExtrema.maxFloat(t, r);
    }
}
