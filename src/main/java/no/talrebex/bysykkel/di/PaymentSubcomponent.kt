/*
 * Subcomponent that injects the station list, station map and station details fragments, created
 * through its Factory.
 */
package no.talrebex.bysykkel.di

import no.talrebex.bysykkel.stationmap.StationsMapFragment
import no.talrebex.bysykkel.stationdetails.StationDetailsFragment
import no.talrebex.bysykkel.stationlist.StationListFragment

interface PaymentSubcomponent {

  fun inject(fragment: StationListFragment)
  fun inject(fragment: StationsMapFragment)
  fun inject(fragment: StationDetailsFragment)

  interface Factory {
    fun create(): PaymentSubcomponent
  }

}
