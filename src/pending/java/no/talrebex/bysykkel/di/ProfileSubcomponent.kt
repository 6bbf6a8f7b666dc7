package no.talrebex.bysykkel.di

import no.talrebex.bysykkel.feature.about.AboutFragment
import no.talrebex.bysykkel.tripHistory.TripHistoryFragment
import no.talrebex.bysykkel.ui.profile.PaymentCardUpdateFragment
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.profile.ProfileFragment
import no.talrebex.bysykkel.ui.profile.ProfileFragment2
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditFragment
import no.talrebex.bysykkel.ui.profile.invoices.InvoiceListFragment
import no.talrebex.bysykkel.ui.profile.invoices.OrdersFragment
import no.talrebex.bysykkel.ui.profile.transitcard.TransitCardFragment

/**
 * Injects the profile activity and its fragments for profile editing, trip history, invoices,
 * orders, payment card and transit card.
 */
interface ProfileSubcomponent {

  fun injectProfileActivity(activity: ProfileActivity)

  fun injectProfileFragment2(fragment: ProfileFragment2)
  fun injectProfileFragment(fragment: ProfileFragment)
  fun injectProfileEditFragment(fragment: ProfileEditFragment)
  fun injectAboutFragment(fragment: AboutFragment)
  fun injectTripHistoryFragment(fragment: TripHistoryFragment)
  fun injectInvoiceListFragment(fragment: InvoiceListFragment)
  fun injectOrdersFragment(fragment: OrdersFragment)
  fun injectPaymentCardUpdateFragment(fragment: PaymentCardUpdateFragment)
  fun injectTransitCardFragment(fragment: TransitCardFragment)

  /**
   * Each call creates a new subcomponent, which inherits the bindings from AppComponent.
   */
  interface Factory {
    fun create(): ProfileSubcomponent
  }

}
