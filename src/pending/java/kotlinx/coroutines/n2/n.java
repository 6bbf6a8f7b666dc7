/*
 * Maps ordinals of the channels f_2 enum to the case numbers 1, 2 and 3 for SUSPEND, DROP_LATEST
 * and DROP_OLDEST. The array is sized to the enum's value count, so any other constant reads 0.
 */
package kotlinx.coroutines.n2;

// Ordinal lookup table used by switch statements.
public final class n {
    public static final int[] $SwitchMap$kotlinx$coroutines$channels$f_2 = new int[kotlinx.coroutines.channels.f_2.values().length];

    static {
        $SwitchMap$kotlinx$coroutines$channels$f_2[kotlinx.coroutines.channels.f_2.SUSPEND.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$channels$f_2[kotlinx.coroutines.channels.f_2.DROP_LATEST.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$channels$f_2[kotlinx.coroutines.channels.f_2.DROP_OLDEST.ordinal()] = 3;
    }
}
