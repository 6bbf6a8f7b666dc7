/*
 * Top-level component interface. Its Factory builds it from a Context, and it hands out factories
 * for the feature subcomponents, the shared Analytics tracker, and injection methods for the app,
 * the trip service and the error screen.
 */
package no.talrebex.bysykkel.di

import android.content.Context
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.TripForegroundService
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.ui.error.ErrorActivity

interface AppComponent {

  fun mainSubcomponentFactory(): MainSubcomponent.Factory
  fun profileSubcomponentFactory(): ProfileSubcomponent.Factory
  fun paymentSubcomponentFactory(): PaymentSubcomponent.Factory
  fun locationConsentSubcomponentFactory(): LocationConsentSubcomponent.Factory
  fun onboardingSubcomponentFactory(): OnboardingSubcomponent.Factory

  interface Factory {
    fun create(app: Context): AppComponent
  }

  fun analyticsTracker(): Analytics

  fun injectApp(app: App)
  fun injectTripService(service: TripForegroundService)
  fun injectErrorActivity(activity: ErrorActivity)

}
