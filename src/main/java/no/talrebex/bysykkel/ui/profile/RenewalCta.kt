/*
 * Which renewal button, if any, accompanies the message passed to showRenewalState.
 */
package no.talrebex.bysykkel.ui.profile

enum class RenewalCta {
    ENABLE_RENEWAL, DISABLE_RENEWAL, ABSENT
}
