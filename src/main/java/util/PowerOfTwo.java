/*
 * Rounds an int up to a power of two.
 */
package util;

public final class PowerOfTwo {
    private PowerOfTwo() {
    }

    /** The smallest power of two that is at least value, for example 10 gives 16. */
    public static int roundUp(int value) {
        // A value that is already a power keeps its value: 16 - 1 = 15 has 28 leading zeros, and 1
        // << 4 = 16; a value of 1 gives 1 << 0 = 1.
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }
}
