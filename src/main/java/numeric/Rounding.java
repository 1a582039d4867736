package numeric;

/**
 * <i>Rounding</i> rounds <code>double</code> values to <code>long</code>.
 */
public final class Rounding extends RoundingBase {
    
    /**
     * Rounds <code>a</code>.
     *
     * @param a the <code>double</code> being rounded
     * @return <code>long</code> with rounded value
     */
    public static long round(double a) {
        // NaN and out-of-range input get whatever RoundingBase.round does with them.
        return RoundingBase.round(a);
    }
}
