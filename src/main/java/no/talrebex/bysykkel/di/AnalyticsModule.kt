/*
 * Supplies the Firebase analytics instance for a context and wraps it in the app's Analytics
 * tracker.
 */
package no.talrebex.bysykkel.di

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.analytics.FirebaseAnalyticsTracker

class AnalyticsModule {

  fun provideAnalyticsTracker(analytics: FirebaseAnalytics): Analytics = FirebaseAnalyticsTracker.getInstance(analytics)

  fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics =
    FirebaseAnalytics.getInstance(context)

}
