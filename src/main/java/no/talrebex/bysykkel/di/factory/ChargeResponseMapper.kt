/*
 * Turns a charge result from the payment GraphQL fragment into a Single of the app's
 * PaymentIntentCharge model. The fragment carries one nullable field per possible result type, and
 * the first non-null one is mapped. Success types are emitted as values and a server error as
 * Single.error, while an unrecognised type throws from the call itself.
 */
package no.talrebex.bysykkel.di.factory

import timber.log.Timber
import no.talrebex.bysykkel.fragments.PaymentIntentChargeFields
import no.talrebex.bysykkel.model.ChargeCompleted
import no.talrebex.bysykkel.model.ChargeCompletedSubscription
import no.talrebex.bysykkel.model.ConfirmationSessionStripe
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.PaymentIntentServerError
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.UipPlatformError
import io.reactivex.Single

internal object ChargeResponseMapper : (PaymentIntentChargeFields) -> Single<out PaymentIntentCharge> {

  override fun invoke(paymentIntentCharge: PaymentIntentChargeFields): Single<out PaymentIntentCharge> =
    with(paymentIntentCharge) {
      // Each ?.run yields a non-null Single, so the elvis chain stops at the first present type,
      // and the order here decides if several are set.
      asChargeCompleted
        ?.run { Single.just(ChargeCompleted) }
        ?: asChargeCompletedSubscription
          ?.run { Single.just(ChargeCompletedSubscription(Subscription.from(subscription.fragments.subscriptionFields))) }
        ?: asConfirmationSessionStripe
          ?.run { Single.just(ConfirmationSessionStripe(redirectUrl)) }
        ?: asPaymentIntentError
          ?.run { Single.error(PaymentIntentServerError.from(this)) }
        ?: run {
          Timber.w("Unknown response type: $__typename")
          // Unlike the server-error case, this is thrown when the mapper is invoked, not emitted
          // through the Single, so callers must catch it where they call the mapper.
          throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
        }
    }

}
