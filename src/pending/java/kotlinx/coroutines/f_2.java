/*
 * Static entry points that forward their arguments unchanged to two other classes in this package:
 * a, b and e go to h_2 methods a, b and c, while c and d go to g_2 methods a and b. b and d take
 * the same arguments as a and c plus an int and an Object, passed through as given. c and d
 * declare InterruptedException, so that checked exception from g_2 reaches their callers
 * unwrapped.
 */
package kotlinx.coroutines;

// Facade that forwards to the builder implementations.
public final class f_2 {
    public static final m1 a(h0 scope, kotlin.u.g_2 context, k0 start,
            kotlin.w.b.p<? super h0, ? super kotlin.u.d_2<? super kotlin.r>, ? extends Object> block) {
        return h_2.a(scope, context, start, block);
    }

    public static m1 b(h0 scope, kotlin.u.g_2 context, k0 start, kotlin.w.b.p block, int mask, Object marker) {
        return h_2.b(scope, context, start, block, mask, marker);
    }

    public static final <T> T c(kotlin.u.g_2 context,
            kotlin.w.b.p<? super h0, ? super kotlin.u.d_2<? super T>, ? extends Object> block) throws InterruptedException {
        return g_2.a(context, block);
    }

    public static Object d(kotlin.u.g_2 context, kotlin.w.b.p block, int mask, Object marker) throws InterruptedException {
        return g_2.b(context, block, mask, marker);
    }

    public static final <T> Object e(kotlin.u.g_2 context,
            kotlin.w.b.p<? super h0, ? super kotlin.u.d_2<? super T>, ? extends Object> block, kotlin.u.d_2<? super T> continuation) {
        return h_2.c(context, block, continuation);
    }
}
