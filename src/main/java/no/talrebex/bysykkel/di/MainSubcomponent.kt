package no.talrebex.bysykkel.di

import no.talrebex.bysykkel.unlock.VehicleSelectionFragment
import no.talrebex.bysykkel.ui.main.MainActivity

/**
 * Injects the main activity and vehicle selection screen.
 */
interface MainSubcomponent {

  fun injectMainActivity(activity: MainActivity)
  fun injectFragment(fragment: VehicleSelectionFragment)

  interface Factory {
    fun create(): MainSubcomponent
  }

}
