/*
 * Provides the app-wide LocationState and StationRegistry objects and the private preferences file
 * named "bysykkel_preferences".
 */
package no.talrebex.bysykkel.di

import android.content.Context
import android.content.SharedPreferences
import no.talrebex.bysykkel.state.LocationState
import no.talrebex.bysykkel.state.StationRegistry

class AppModule {

  /**
   * Each call builds a new instance; sharing depends on how the caller scopes it.
   */
  fun provideTripStore() = LocationState()

  fun provideSharedPreferences(context: Context): SharedPreferences = context.getSharedPreferences("bysykkel_preferences", Context.MODE_PRIVATE)

  fun provideSettings() = StationRegistry()

}
