/*
 * Two-valued result marker: either SUCCESS or FAILURE.
 */
package no.talrebex.bysykkel

enum class Outcome {
    SUCCESS, FAILURE
}
