/*
 * Enumerates five subscription kinds, with relative subscriptions split into activated and
 * pending.
 */
package no.talrebex.bysykkel.ui.profile

enum class SubscriptionViewType {
    NO_SUBSCRIPTION,
    RELATIVE_ACTIVATED_SUBSCRIPTION,
    RELATIVE_PENDING_SUBSCRIPTION,
    ABSOLUTE_SUBSCRIPTION,
    DISABLED_SUBSCRIPTION
}
