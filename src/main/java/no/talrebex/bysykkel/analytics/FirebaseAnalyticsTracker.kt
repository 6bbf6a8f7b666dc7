/*
 * Implements Analytics on top of Firebase Analytics, handed out as one shared instance by
 * getInstance. Most calls go through sendEvent into logEvent, which builds a Bundle with the
 * operation name under "event" and an optional "label", then logs it with the category as the
 * Firebase event name. Event names and operation names are trimmed and cut to length limits before
 * they are logged. purchase skips that path and logs a standard purchase event with price,
 * currency and tax.
 */
package no.talrebex.bysykkel.analytics

import android.os.Bundle
import android.text.TextUtils

import com.google.firebase.analytics.FirebaseAnalytics

import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.Trip

class FirebaseAnalyticsTracker private constructor(private val firebaseAnalytics: FirebaseAnalytics) : Analytics {

	private fun sanitizeEventName(name: String): String {

		// Removes every space, not only those at the ends, so a category such as "Broken bike"
		// would be logged as "Brokenbike".
		val event = name.trim { it <= ' ' }.replace(" ", "")

		if (event.length > MAX_EVENT_NAME_LENGTH) {
			timber.log.Timber.w("Event name is too large for FirebaseAnalytics: %s; Truncating", event)
			return event.substring(0, MAX_EVENT_NAME_LENGTH)
		}

		return event
	}

	private fun sanitizeParamValue(value: String): String {

		val trimmed = value.trim { it <= ' ' }

		// A value over 100 characters keeps only its first 100. The label in logEvent does not
		// pass through this method.
		if (trimmed.length > MAX_PARAM_VALUE_LENGTH) {
			timber.log.Timber.w("Param value is too large for FirebaseAnalytics: $trimmed; Truncating.")
			return trimmed.substring(0, MAX_PARAM_VALUE_LENGTH)
		}

		return trimmed
	}

	private fun sendEvent(category: String, operationName: String, label: String?) {
		logEvent(category, operationName, label)
	}

	private fun logFirebaseEvent(eventName: String, bundle: Bundle) {
		firebaseAnalytics.logEvent(sanitizeEventName(eventName), bundle)
	}

	private fun logEvent(category: String, operationName: String, label: String?) {
		val firebaseEventBundle = Bundle()
		firebaseEventBundle.putString("event", sanitizeParamValue(operationName))

		// isEmpty is true for both null and "", so trackEvent's null label leaves the key out of
		// the bundle.
		if (!TextUtils.isEmpty(label)) {
			firebaseEventBundle.putString("label", label)
		}

		logFirebaseEvent(category, firebaseEventBundle)
	}

	override fun trackError(id: Long, category: String, operationName: String, errorName: String) {
		sendEvent(category, operationName, errorName)
	}

	override fun trackEventWithId(id: Long, category: String, operationName: String) {
		// TODO: Do we need this?
	}

	override fun tripResumed(trip: Trip) {
		sendEvent("Trip", "Trip resumed", trip.id)
	}

	override fun trackEvent(category: String, action: String) {
		sendEvent(category, action, null)
	}

	override fun tripEndedInVirtualDock(endStationId: String) {
		sendEvent("Trip", "Trip ended in virtual dock", endStationId)
	}

	override fun tripPaused(trip: Trip) {
		sendEvent("Trip", "Trip paused", trip.id)
	}

	override fun brokenBike(breakageTypeKey: String) {
		sendEvent("Trip", "Broken bike", breakageTypeKey)
	}

	override fun purchase(subscription: Subscription) {
		val bundle = Bundle()
		bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Bysykkel Android")
		bundle.putString(FirebaseAnalytics.Param.CURRENCY, "NOK")

		val product = subscription.product
		// A subscription with no product is logged with a value of 0.0, which also gives a tax of
		// 0.0.
		val priceValue = if (product == null) 0.0 else product.price

		bundle.putDouble(FirebaseAnalytics.Param.VALUE, priceValue)
		bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, subscription.id)
		bundle.putDouble(FirebaseAnalytics.Param.TAX, tax(priceValue))

		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle)
	}

	/**
	 * Applies a flat 20% to the value, so a price of 100.0 gives a tax of 20.0.
	 */
	private fun tax(value: Double): Double = TAX_RATE_NO * value

	override fun screenView(screenName: String) {
		// Screen views are not tracked
	}

	companion object {

		private var sharedInstance: FirebaseAnalyticsTracker? = null

		private const val MAX_EVENT_NAME_LENGTH = 40
		private const val MAX_PARAM_VALUE_LENGTH = 100
		private const val TAX_RATE_NO = 0.20

		/**
		 * Returns the first instance built, and ignores the analytics passed on any later call.
		 */
		fun getInstance(analytics: FirebaseAnalytics): Analytics {
			if (sharedInstance == null) {
				// Double lock check
				synchronized(FirebaseAnalyticsTracker::class.java) {
					if (sharedInstance == null) {
						sharedInstance = FirebaseAnalyticsTracker(analytics)
					}
				}

			}
			return sharedInstance!!
		}
	}
}
