/*
 * Wraps a subscription order error from the place-order mutation as a throwable exception carrying
 * its message and error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PlaceSubscriptionOrderMutation
import no.talrebex.bysykkel.type.ErrorCode

class SubscriptionOrderServerError(message: String, val errorCode: ErrorCode) : RuntimeException(
    message) {

  companion object {
    fun from(error: PlaceSubscriptionOrderMutation.AsSubscriptionOrderError): SubscriptionOrderServerError {
      return SubscriptionOrderServerError(error.message, error.errorCode)
    }
  }
}
