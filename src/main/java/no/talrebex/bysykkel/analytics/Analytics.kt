/*
 * Declares the analytics events the app reports: trip pauses and resumes, purchases, virtual-dock
 * trip ends, broken bikes, generic and error events, and screen views.
 */
package no.talrebex.bysykkel.analytics

import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.Trip

interface Analytics {

	fun tripPaused(trip: Trip)

	fun tripResumed(trip: Trip)

	fun purchase(subscription: Subscription)

	fun tripEndedInVirtualDock(endStationId: String)

	fun brokenBike(breakageTypeKey: String)

	fun trackEvent(category: String, action: String)

	fun trackEventWithId(id: Long, category: String, operationName: String)

	fun trackError(id: Long, category: String, operationName: String, errorName: String)

	fun screenView(screenName: String)
}
