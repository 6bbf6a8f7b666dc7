/*
 * Shows a user's trip totals, a paged trip list with sticky headers, and status screens for
 * failure, offline and empty results. The presenter is injected on attach, then attached and
 * refreshed once the views are bound, and it answers through the TripHistoryView callbacks.
 * Scrolling near the end of the list asks the presenter for the next page. Pull-to-refresh and the
 * retry button both clear the list and reset paging before notifying the presenter.
 */
package no.talrebex.bysykkel.tripHistory

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import javax.inject.Inject
import no.talrebex.bysykkel.model.PersonalSummary
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.support.decoration.DividerItemDecoration
import no.talrebex.bysykkel.ui.profile.ProfileActivity

class TripHistoryFragment : BaseFragment(), TripHistoryView {

    @Inject
    lateinit var presenter: TripHistoryPresenter

    /**
     * These stay null until onViewCreated binds them, so the safe calls make any earlier use do
     * nothing.
     */
    private var tripCountView: TextView? = null
    private var stationsVisitedView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var appBarLayout: AppBarLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var statusContainer: ViewGroup? = null
    private var statusImage: ImageView? = null
    private var statusText: TextView? = null
    private var actionButton: Button? = null

    /**
     * Both are assigned in setupRecyclerView during onViewCreated; reload or showTrips running
     * before then would throw on lateinit access.
     */
    private lateinit var adapter: TripHistoryAdapter
    private lateinit var endlessScrollListener: EndlessScrollListener

    companion object {
        fun newInstance(): TripHistoryFragment = TripHistoryFragment()
    }

    private fun setupToolbar(view: View) {
        // The cast throws if the host activity is not an AppCompatActivity.
        val appCompatActivity = activity as AppCompatActivity
        // The layout has to contain a toolbar with this id.
        appCompatActivity.setSupportActionBar(view.findViewById<Toolbar>(no.talrebex.bysykkel.skrova.production.R.id.toolbar))
        appCompatActivity.supportActionBar?.run {
            setTitle(R.string.trip_history)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Shared by pull-to-refresh and the retry button. Paging state and rows are cleared before the
     * presenter call, so anything delivered afterwards starts from an empty list, counted from
     * page 1.
     */
    private fun reload() {
        endlessScrollListener.reset()
        adapter.clearTrips()
        presenter.onDismiss()
    }

    private fun setupRecyclerView(context: Context) {
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = linearLayoutManager
        adapter = TripHistoryAdapter()
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(false)

        recyclerView?.addItemDecoration(
            DividerItemDecoration(
                context,
                R.drawable.line_divider,
                0,
                0
            )
        )
        // The adapter is also the StickyHeaderInterface that the decoration queries for header
        // positions, binding and view creation.
        recyclerView?.addItemDecoration(StickyHeaderDecoration(adapter))

        // Each page request goes to the presenter; the first one carries page 2, because
        // currentPage starts at 1 and is incremented before the call.
        endlessScrollListener = object : EndlessScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int) {
                presenter.onListScrolled(page)
            }
        }
        recyclerView?.addOnScrollListener(endlessScrollListener)
    }

    private fun showYikesStatus() {
        statusImage?.setImageResource(R.drawable.ic_emoticon_yikes)
        val params = statusImage?.layoutParams
        // The !! throws if the context is null; every status callback returns early when the view
        // is gone, before reaching this helper.
        params?.width = context?.resources?.getDimensionPixelSize(R.dimen.yikes_icon_width)!!
        statusImage?.layoutParams = params
    }

    private fun showRestingStatus() {
        statusImage?.setImageResource(R.drawable.ic_emoticon_resting)
        val params = statusImage?.layoutParams
        params?.width = context?.resources?.getDimensionPixelSize(R.dimen.sad_icon_width)!!
        statusImage?.layoutParams = params
    }

    private fun hideContent() {
        appBarLayout?.visibility = View.GONE
        swipeRefreshLayout?.visibility = View.GONE
    }

    /**
     * Injection happens here so that presenter is set before onViewCreated attaches to it; the
     * host must be a ProfileActivity or the cast throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trip_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view)

        tripCountView = view.findViewById(R.id.total_trip_count)
        stationsVisitedView = view.findViewById(R.id.total_stations_visited_count)
        recyclerView = view.findViewById(R.id.rv_trip_history)
        swipeRefreshLayout = view.findViewById(R.id.srl_trip_history)
        appBarLayout = view.findViewById(R.id.app_bar_trip_history)

        swipeRefreshLayout?.setColorSchemeColors(
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.primary)
        )
        // This must run before the refresh and retry listeners are set, since reload uses the
        // adapter and endlessScrollListener created here.
        setupRecyclerView(view.context)
        swipeRefreshLayout?.setOnRefreshListener { reload() }

        statusContainer = view.findViewById(R.id.trip_history_status_container)
        statusImage = statusContainer!!.findViewById(R.id.trip_history_status_image)
        statusText = statusContainer!!.findViewById(R.id.trip_history_status_text)
        actionButton = statusContainer!!.findViewById(R.id.trip_history_status_action_btn)
        actionButton?.setOnClickListener { reload() }

        // The presenter is attached before refresh so that results have a view to be delivered to.
        presenter.attachView(this)
        presenter.refresh()
    }

    /**
     * Detaching stops presenter callbacks into the destroyed views, and clearing the action bar
     * drops the toolbar reference set in setupToolbar.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.setSupportActionBar(null)
    }

    override fun onStop() {
        super.onStop()
        presenter.onAction()
    }

    override fun setTripStatistics(personalSummary: PersonalSummary) {
        tripCountView?.text = personalSummary.tripCount.toString()
        stationsVisitedView?.text = personalSummary.stationsVisited.toString()
    }

    override fun showTrips(trips: List<TripHistoryItem>) {
        // Stops the pull-to-refresh spinner once data arrives.
        if (swipeRefreshLayout?.isRefreshing == true) {
            swipeRefreshLayout?.setRefreshing(false)
        }
        // Content is restored and the status screen hidden only when an earlier status state hid
        // them, so ordinary page appends skip these visibility changes.
        if (swipeRefreshLayout?.visibility != View.VISIBLE
            || appBarLayout?.visibility != View.VISIBLE) {
            appBarLayout?.visibility = View.VISIBLE
            swipeRefreshLayout?.visibility = View.VISIBLE
            statusContainer?.visibility = View.GONE
        }
        // Trips are appended rather than replacing the list; reload is what clears the adapter
        // beforehand.
        adapter.addTrips(trips)
    }

    override fun showLoadingFailed() {
        // Callbacks can arrive after the view is destroyed; returning here avoids touching stale
        // views and the !! inside the status helpers.
        if (view == null) return
        statusContainer?.visibility = View.VISIBLE
        showYikesStatus()
        statusText?.setText(R.string.trip_history_loading_failed)
        actionButton?.visibility = View.VISIBLE
        hideContent()
    }

    override fun showNoTrips() {
        if (view == null) return
        statusContainer?.visibility = View.VISIBLE
        showRestingStatus()
        statusText?.setText(R.string.trip_history_complete_first_trip)
        // Unlike the failure and offline states, the empty state offers no retry button.
        actionButton?.visibility = View.GONE
        hideContent()
    }

    override fun showOffline() {
        if (view == null) return
        statusContainer?.visibility = View.VISIBLE
        showYikesStatus()
        statusText?.setText(R.string.reachability_no_connection)
        actionButton?.visibility = View.VISIBLE
        hideContent()
    }
}
