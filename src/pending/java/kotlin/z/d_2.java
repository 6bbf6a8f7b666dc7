/*
 * Static entry points, each passing its arguments unchanged and in order to the static method of
 * the same name in the superclass f_2 and returning that result, so d_2 adds no state or logic of
 * its own. Methods b to f take int, long or double pairs, g to i take triples, and j, k and l
 * return a or c_2 values.
 */
package kotlin.z;

// Facade that forwards every call to the base implementation.
public final class d_2 extends f_2 {
    public static int b(int first, int second) {
        return f_2.b(first, second);
    }

    public static long c(long first, long second) {
        return f_2.c(first, second);
    }

    public static double d(double first, double second) {
        return f_2.d(first, second);
    }

    public static int e(int first, int second) {
        return f_2.e(first, second);
    }

    public static long f(long first, long second) {
        return f_2.f(first, second);
    }

    public static double g(double first, double second, double third) {
        return f_2.g(first, second, third);
    }

    public static int h(int first, int second, int third) {
        return f_2.h(first, second, third);
    }

    public static long i(long first, long second, long third) {
        return f_2.i(first, second, third);
    }

    public static a j(int first, int second) {
        return f_2.j(first, second);
    }

    public static a k(a progression, int value) {
        return f_2.k(progression, value);
    }

    public static c_2 l(int first, int second) {
        return f_2.l(first, second);
    }
}
