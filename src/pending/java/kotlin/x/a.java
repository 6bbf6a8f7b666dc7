package kotlin.x;

// Facade that forwards to the base implementation.
public final class a extends c_2 {
    /**
     * Forwards to the inherited static method so callers can reach it through this class name.
     */
    public static int a(double value) {
        return c_2.a(value);
    }
}
