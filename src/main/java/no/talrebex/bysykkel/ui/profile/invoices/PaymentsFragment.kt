/*
 * Hosts a two-page ViewPager2 with tabs: receipts (orders) on page 0 and invoices on page 1. The
 * fragment also makes its toolbar the activity's action bar. Each page change looks up the
 * fragment now shown and asks it to refresh. The sub-screen argument moves to the invoices page
 * only on first creation, and onDestroyView releases the action bar.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.binding.PaymentsWrapperBinding
import no.talrebex.bysykkel.skrova.production.R

/**
 * Payments screen with two tabs: the order receipts and the invoices. The sub-screen argument
 * ("Orders" or "Invoices") picks the tab shown first.
 */
class PaymentsFragment : BaseFragment() {

    private lateinit var binding: PaymentsWrapperBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PaymentsWrapperBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hard cast: a host that is not an AppCompatActivity throws here.
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(binding.toolbar)
        activity.supportActionBar?.let {
            it.setTitle(R.string.payments)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // Passing the fragment ties the pages to its childFragmentManager, which is why
        // onPageSelected looks pages up there.
        binding.paymentsPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 2

            // Any position other than INVOICES_TAB gives orders, so page 0 is the receipts page.
            override fun createFragment(position: Int): Fragment =
                    if (position == INVOICES_TAB) UnpaidInvoicesFragment.newInstance() else OrdersFragment.newInstance()
        }
        // The tab titles follow the same position rule as createFragment, so each title matches
        // its page.
        TabLayoutMediator(binding.paymentsTabs, binding.paymentsPager) { tab, position ->
            tab.setText(if (position == INVOICES_TAB) R.string.profile_payments_invoices else R.string.receipts)
        }.attach()

        // The page becoming visible refreshes its payment bar, for example after the card was
        // changed on another screen. FragmentStateAdapter tags each page "f" + its position.
        binding.paymentsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The lookup can return null when the page fragment does not exist yet. Neither
                // branch then matches, and no refresh happens.
                when (val page = childFragmentManager.findFragmentByTag("f$position")) {
                    is OrdersFragment -> page.refreshOnVisible(true)
                    is UnpaidInvoicesFragment -> page.refreshOnVisible(true)
                }
            }
        })

        // Skipped when the fragment is restored, so the page the pager restored is not overridden.
        // Any other value, including a missing argument, stays on page 0. Passing false jumps
        // there without scrolling.
        if (savedInstanceState == null && arguments?.getString(ARG_SUB_SCREEN) == "Invoices") {
            binding.paymentsPager.setCurrentItem(INVOICES_TAB, false)
        }
    }

    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SUB_SCREEN = "arg_sub_screen"
        /**
         * Index shared by the adapter, the tab titles and the initial selection.
         */
        private const val INVOICES_TAB = 1

        fun newInstance(subScreen: String): PaymentsFragment {
            val fragment = PaymentsFragment()
            fragment.arguments = Bundle().apply { putString(ARG_SUB_SCREEN, subScreen) }
            return fragment
        }
    }
}
