/*
 * Holds a subscription's id, validity window, product and status, filled either from remote
 * subscription fields or from fixed mock values. The remote account state is mapped to a
 * subscription status, and the product is converted only when one is present.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.fragments.SubscriptionFields
import no.talrebex.bysykkel.type.AccountStatus
import no.talrebex.bysykkel.util.DateFormatter

open class Subscription {
  open var id: String? = null
  open var activeFrom: Date? = null
  open var activeTo: Date? = null
  open var product: ProductPM? = null
  open var subscriptionStatus:SubscriptionStatus? = null

  companion object {

    /**
     * ACTIVE becomes ACTIVATED, DISABLED and INACTIVE both become DISABLED, and null or any
     * unlisted state becomes UNKNOWN.
     */
    private fun fromRemoteStatus(status: AccountStatus?): SubscriptionStatus {
      return when (status) {
        AccountStatus.ACTIVE -> SubscriptionStatus.ACTIVATED
        AccountStatus.PENDING -> SubscriptionStatus.PENDING
        AccountStatus.DISABLED, AccountStatus.INACTIVE -> SubscriptionStatus.DISABLED
        else -> SubscriptionStatus.UNKNOWN
      }
    }

    fun from(subscriptionFields: SubscriptionFields) = Subscription().apply {
      this.id = subscriptionFields.id
      activeFrom = subscriptionFields.validFrom
      activeTo = subscriptionFields.validTo
      subscriptionStatus = fromRemoteStatus(subscriptionFields.state)
      // Without a remote product, product stays null.
      subscriptionFields.product?.let {
        product = ProductPM.from(it.fragments.productFieldsPM)
      }
    }

    fun mock() = Subscription().apply {
      this.id = "1"
      product = ProductPM.mock()
      subscriptionStatus = SubscriptionStatus.ACTIVATED
      // The run block resolves minutesAgo and minutesFromNow on DateFormatter, so the window
      // reaches the same offset on both sides of now.
      DateFormatter.run {
        activeFrom = minutesAgo(99999999)
        activeTo = minutesFromNow(99999999)
      }
    }
  }
}
