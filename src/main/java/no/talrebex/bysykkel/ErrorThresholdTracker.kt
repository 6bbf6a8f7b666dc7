package no.talrebex.bysykkel

/**
 * Keeps the last [maxSize] outcomes and calls [onErrorCrossedAboveThreshold] when the number of
 * failures among them goes from at most [threshold] to above it.
 */
open class ErrorThresholdTracker(private val maxSize: Int,
                                 private val threshold: Int,
                                 private val onErrorCrossedAboveThreshold: () -> Unit) {

    private var entries = mutableListOf<Outcome>()

    /**
     * Counts failures over the current window only. Entries evicted from the front no longer
     * count.
     */
    private fun isAboveThreshold() =
            entries.filter { it == Outcome.FAILURE }.count() > threshold

    fun add(entry: Outcome) {
        // Measured before adding, so the callback fires only on the transition. For example, with
        // maxSize 3 and threshold 1, failures F,F cross and fire. A further F stays above and does
        // not fire again until the count drops to 1 or fewer.
        val wasAbove = isAboveThreshold()
        entries.add(entry)
        // Keeps at most maxSize entries by dropping the oldest.
        if (entries.size > maxSize) {
            entries.removeAt(0)
        }

        val isAbove = isAboveThreshold()
        if (!wasAbove && isAbove) {
            onErrorCrossedAboveThreshold()
        }
    }

}
