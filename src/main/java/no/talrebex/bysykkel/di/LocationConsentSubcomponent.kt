package no.talrebex.bysykkel.di

import no.talrebex.bysykkel.ui.location.LocationConsentFragment

/**
 * Injects the location consent screen.
 */
interface LocationConsentSubcomponent {

  fun injectLocationConsentFragment(fragment: LocationConsentFragment)

  interface Factory {
    fun create(): LocationConsentSubcomponent
  }

}
