/*
 * Static entry points that pass their arguments unchanged to the same-named method of q1,
 * returning its result where there is one. a, b and f take an m1 value, while c, d and e take a
 * kotlin.u.g_2 context; c and d also pass a CancellationException as the cause.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

// Facade that forwards to the job helpers.
public final class p1 {
    public static final u a(m1 job) {
        return q1.a(job);
    }

    public static u b(m1 job, int mask, Object marker) {
        return q1.b(job, mask, marker);
    }

    public static final void c(kotlin.u.g_2 context, CancellationException cause) {
        q1.c(context, cause);
    }

    public static void d(kotlin.u.g_2 context, CancellationException cause, int mask, Object marker) {
        q1.d(context, cause, mask, marker);
    }

    public static final void e(kotlin.u.g_2 context) {
        q1.e(context);
    }

    public static final void f(m1 job) {
        q1.f(job);
    }
}
