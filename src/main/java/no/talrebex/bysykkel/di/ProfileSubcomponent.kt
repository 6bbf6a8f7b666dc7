/*
 * Subcomponent for the profile area. It injects the profile activity and fragments for profile,
 * editing, about, trip history, invoices, orders, payment card update and the card screen named
 * MilanAtm. Most fragments use inject overloads, while two use separately named methods. It is
 * created through its Factory.
 */
package no.talrebex.bysykkel.di

import no.talrebex.bysykkel.feature.about.AboutFragment
import no.talrebex.bysykkel.tripHistory.TripHistoryFragment
import no.talrebex.bysykkel.ui.profile.PaymentCardUpdateFragment
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.profile.ProfileFragment
import no.talrebex.bysykkel.ui.profile.ProfileFragment2
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditFragment
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidInvoicesFragment
import no.talrebex.bysykkel.ui.profile.invoices.OrdersFragment
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmCardFragment

interface ProfileSubcomponent {

  fun injectProfileActivity(activity: ProfileActivity)

  fun inject(fragment: ProfileFragment2)
  fun inject(fragment: ProfileFragment)
  fun inject(fragment: ProfileEditFragment)
  fun inject(fragment: AboutFragment)
  fun inject(fragment: TripHistoryFragment)
  fun inject(fragment: UnpaidInvoicesFragment)
  fun inject(fragment: OrdersFragment)
  fun injectPaymentCardUpdateFragment(fragment: PaymentCardUpdateFragment)
  fun injectMilanAtmCardFragment(fragment: MilanAtmCardFragment)

  interface Factory {
    fun create(): ProfileSubcomponent
  }

}
