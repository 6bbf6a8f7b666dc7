/*
 * Three penalty levels, ordered from no penalties through warning to blocked.
 */
package no.talrebex.bysykkel.model

enum class PenaltyStatus {
    NO_PENALTIES,
    WARNING,
    BLOCKED
}
