/*
 * Assigns case numbers to five constants of the nested enum a.c_2: PARKING 1, BLOCKING 2,
 * CPU_ACQUIRED 3, DORMANT 4 and TERMINATED 5. Any other constant's ordinal reads 0.
 */
package kotlinx.coroutines.p2;

// Ordinal lookup table used by switch statements.
public final class b_2 {
    public static final int[] $SwitchMap$kotlinx$coroutines$p2$a$c_2 = new int[a.c_2.values().length];

    static {
        $SwitchMap$kotlinx$coroutines$p2$a$c_2[a.c_2.PARKING.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$p2$a$c_2[a.c_2.BLOCKING.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$p2$a$c_2[a.c_2.CPU_ACQUIRED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$p2$a$c_2[a.c_2.DORMANT.ordinal()] = 4;
        $SwitchMap$kotlinx$coroutines$p2$a$c_2[a.c_2.TERMINATED.ordinal()] = 5;
    }
}
