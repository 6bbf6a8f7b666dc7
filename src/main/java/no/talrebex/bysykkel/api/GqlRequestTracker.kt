/*
 * Measures how long one GraphQL operation takes and reports the result to Analytics under a name
 * built from the operation. The clock starts when the tracker is constructed, so create should be
 * called as the request starts and a report method when it ends.
 */
package no.talrebex.bysykkel.api

import com.apollographql.apollo.api.Mutation
import no.talrebex.bysykkel.analytics.Analytics
import java.util.Date
import com.apollographql.apollo.api.Operation as n

class GqlRequestTracker(private val analytics: Analytics, private val operationName: String) {
  private val startTimeMillis = Date().time
  private val elapsedMillis: Long
    get() = Date().time - startTimeMillis

  fun reportSuccess() {
    // Each report measures from construction, so a later second report would log a larger time.
    val elapsedMillis = elapsedMillis
    analytics.trackEventWithId(elapsedMillis, "Platform GQL Request", operationName)
  }

  fun reportError(error: String) {
    analytics.trackError(elapsedMillis, "Platform GQL Request Error", operationName, error)
  }

  companion object {
    private fun operationName(operation: n<*, *, *>): String {
      // Anything that is not a Mutation, subscriptions included, is labelled Query; an operation
      // named Stations becomes "StationsQuery".
      val operationType = if (operation is Mutation<*, *, *>) "Mutation" else "Query"
      return operation.name().name() + operationType
    }

    fun create(analytics: Analytics, operation: n<*, *, *>): GqlRequestTracker {
      return GqlRequestTracker(analytics, operationName(operation))
    }
  }

}
