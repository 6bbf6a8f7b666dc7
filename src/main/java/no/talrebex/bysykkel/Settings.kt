/*
 * Exposes a fixed limit of 20 through a read-only property.
 */
package no.talrebex.bysykkel

object Settings {
    val limit: Int
        get() {
            return LIMIT
        }

    private const val LIMIT = 20
}
