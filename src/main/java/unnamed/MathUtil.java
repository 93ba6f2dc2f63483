package unnamed;

/**
 * Integer helpers for the 16.16 fixed-point values of the vector engine, in which 65536 stands
 * for 1.0. Products and quotients go through 64-bit intermediates.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** a*b/65536, so mulFixed(3 << 16, 1 << 15) gives 1.5 in 16.16. */
    public static int mulFixed(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    /** a*65536/b, so divFixed(1 << 16, 4 << 16) gives 0.25 in 16.16. */
    public static int divFixed(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /** sqrt(dx*dx + dy*dy) in the units it is given, rounded down. */
    public static int hypot(int dx, int dy) {
        final long square = (long) dx * dx + (long) dy * dy;
        return (int) Math.sqrt((double) square);
    }

}
