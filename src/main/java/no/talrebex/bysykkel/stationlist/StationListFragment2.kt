/*
 * Full-screen dialog shown as a child of StationsMapFragment, with a toolbar and two tabbed pages
 * ("closest" and "recent") held in a ViewPager2. onAttach takes the parent's component,
 * onViewCreated binds the views and pager, then waits for a child fragment to post a selected
 * station ID. It passes that ID to the parent's selectStation and dismisses itself. onStart
 * stretches the window to fill the screen, and onDestroyView removes the toolbar from the
 * activity's action bar.
 */
package no.talrebex.bysykkel.stationlist

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import no.talrebex.bysykkel.di.PaymentSubcomponent
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stationmap.StationsMapFragment

/**
 * Station list, where available stations are shown.
 */
class StationListFragment2 : DialogFragment() {
    /**
     * Set in onAttach; reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stationsComponent: PaymentSubcomponent

    private lateinit var tabLayout: TabLayout
    private lateinit var fragmentViewPager: ViewPager2
    private lateinit var fragmentViewStateAdapter: StationListPagerAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hard cast, so this throws if the dialog is shown by anything other than a
        // StationsMapFragment.
        stationsComponent = (parentFragment as StationsMapFragment).stationsComponent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built; theme 0 keeps the default dialog
        // theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        dialog?.window?.attributes?.windowAnimations =
            R.style.BottomSheetFragmentDialogAnimation

        return inflater.inflate(R.layout.fragment_station_list_wrapper, container, false)
    }

    /**
     * Releases the toolbar set in bindViews so the activity keeps no action bar from this
     * destroyed view; runs before super.
     */
    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart; MATCH_PARENT on both axes plus a fully transparent
        // ColorDrawable make the layout fill the screen.
        dialog?.window?.apply {
            attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(0))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        setupPager()

        // Registered on childFragmentManager, so only child fragments can deliver it; tied to
        // viewLifecycleOwner, so it is removed with the view.
        childFragmentManager.setFragmentResultListener(
            "StationSelectionRequest",
            viewLifecycleOwner,
        ) { _, bundle ->
            val stationId = bundle.getString("KEY_SELECTED_STATION_ID")

            // The chain ends in null, and so logs, when the bundle has no ID or the parent is not
            // a StationsMapFragment; in every case the dialog then dismisses.
            stationId
                ?.let { parentFragment as? StationsMapFragment }
                ?.also { it.selectStation(stationId) }
                .also { if (it == null) timber.log.Timber.i("No station was explicitly selected, ignoring") }

            dismiss()
        }
    }

    companion object {
        fun newInstance() = StationListFragment2()
    }

    private fun bindViews(rootView: View) {
        tabLayout = rootView.findViewById(R.id.tl_station_list)
        fragmentViewPager = rootView.findViewById(R.id.vp_station_list)
        (requireActivity() as AppCompatActivity).run {
            // Needs an AppCompatActivity host; requireActivity() is cast without a check.
            val toolbar =
                rootView
                    .findViewById<Toolbar>(no.talrebex.bysykkel.skrova.production.R.id.toolbar)
                    .also { setSupportActionBar(it) }

            toolbar.setNavigationOnClickListener {
                dismiss()
            }

            // Runs after setSupportActionBar, so the title and up arrow land on this toolbar.
            supportActionBar?.apply {
                setTitle(R.string.stations)
                setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    private fun setupPager() {
        fragmentViewStateAdapter =
            StationListPagerAdapter(this).also { fragmentViewPager.adapter = it }
        // Titles exist only for positions 0 and 1, so an adapter with more than two pages throws
        // here.
        TabLayoutMediator(tabLayout, fragmentViewPager) { tab, position ->
            tab.setText(
                when (position) {
                    0 -> requireContext().getString(R.string.closest)
                    1 -> requireContext().getString(R.string.recent)
                    else ->
                        throw RuntimeException("Invalid position for station list page title")
                }
            )
        }.attach()
    }
}
