/*
 * Supplies two pages to a ViewPager2: position 0 lists nearby stations and position 1 the user's
 * stations, each a new StationListFragment. Any other position throws.
 */
package no.talrebex.bysykkel.stationlist

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class StationListPagerAdapter(
        fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int) = when (position) {
        0 -> StationListFragment.newInstance(StationListType.ALL_STATIONS)
        1 -> StationListFragment.newInstance(StationListType.MY_STATIONS)
        else -> throw IllegalArgumentException("$position is not a valid item")
    }

    override fun getItemCount(): Int = 2

    companion object
}
