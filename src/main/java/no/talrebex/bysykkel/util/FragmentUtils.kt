package no.talrebex.bysykkel.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import no.talrebex.bysykkel.skrova.production.R

/**
 * Puts fragments into the single container (R.id.fragment) of a host activity.
 */
object FragmentUtils {

    /** Shows [fragment] as the root screen, without a back stack entry. */
    fun showFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        // commit runs later, so the fragment is not attached when this returns. It throws once the
        // host's state is saved.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment, fragment)
                .commit()
    }

    /** Like [showFragment], under [tag]. */
    fun showTaggedFragment(fragmentManager: FragmentManager, fragment: Fragment, tag: String) {
        // The tag lets findFragmentByTag find this fragment again.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment, fragment, tag)
                .commit()
    }

    /**
     * Replaces the current screen with [fragment]. Returns the back stack id of the transaction,
     * or a negative number when it was not added to the back stack.
     */
    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, addToBackStack: Boolean = true): Int {
        val transaction = fragmentManager.beginTransaction()
                .replace(R.id.fragment, fragment)
        if (addToBackStack) {
            // The entry has no name, so it can only be popped by id or by popping in turn.
            transaction.addToBackStack(null)
        }
        return transaction.commit()
    }
}
