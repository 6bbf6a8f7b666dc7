package no.talrebex.bysykkel.util

import java.util.Locale

object DistanceFormatter {
    /** Meters under 1000 as "850 m", longer distances as "1.2 km". */
    fun format(meters: Int): String =
            if (meters < 1000) {
                "$meters m"
            } else {
                // One decimal with the locale's separator: 1250 gives "1.3 km" or "1,3 km".
                String.format(Locale.getDefault(), "%.1f km", meters / 1000.0)
            }
}
