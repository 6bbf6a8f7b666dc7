/*
 * Statuses a subscription can be in; UNKNOWN covers unmapped remote states.
 */
package no.talrebex.bysykkel.model

enum class SubscriptionStatus {
  ACTIVATED,
  PENDING,
  DISABLED,
  UNKNOWN
}
