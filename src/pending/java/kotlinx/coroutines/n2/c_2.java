/*
 * Static entry points, each passing its arguments unchanged to a method in another class of this
 * package and returning its result: a and b go to g_2, c goes to e_2 with millis as given, d goes
 * to d_2, and e goes to f_2.
 */
package kotlinx.coroutines.n2;

// Facade that forwards to the flow helpers.
public final class c_2 {
    public static final <T> l_2<T> a(h_2<T> source) {
        return g_2.a(source);
    }

    public static final <T> q<T> b(i_2<T> source) {
        return g_2.b(source);
    }

    public static final <T> a<T> c(a<? extends T> flow, long millis) {
        return e_2.a(flow, millis);
    }

    public static final <T> a<T> d(T value) {
        return d_2.a(value);
    }

    public static final <T> a<T> e(a<? extends T> flow,
            kotlin.w.b.p<? super b_2<? super T>, ? super kotlin.u.d_2<? super kotlin.r>, ? extends Object> block) {
        return f_2.a(flow, block);
    }
}
