/*
 * Shows one page of the station list and implements StationListView, so an injected presenter
 * decides what is visible: the rows, the progress bar or an empty-state notice. Observation
 * follows the lifecycle. The presenter is attached in onViewCreated, subscribes in onResume,
 * unsubscribes in onPause and is detached in onDestroyView. A tapped row is published as a
 * fragment result instead of being handled here.
 */
package no.talrebex.bysykkel.stationlist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.support.decoration.DividerItemDecoration
import no.talrebex.bysykkel.stations.map.StationSelectionListener

class StationListFragment : BaseFragment(), StationListView, StationSelectionListener {

    @Inject
    lateinit var presenter: StationListPresenter

    @Inject
    lateinit var analytics: Analytics

    private lateinit var stationsList: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyListNotice: ViewGroup
    private lateinit var emptyListImage: ImageView
    private lateinit var emptyTextView: TextView


    private lateinit var adapter: StationListAdapter

    companion object {
        /**
         * Stores the enum name under "list_type"; onCreateView reads it back and the presenter
         * converts it with valueOf, so the key and the name must round-trip unchanged.
         */
        fun newInstance(listType: StationListType): StationListFragment {
            return StationListFragment().apply {
                this.arguments = Bundle().apply {
                    putString("list_type", listType.name)
                }
            }
        }
    }

    /**
     * This must run before onCreateView, which uses the injected presenter. It assumes the parent
     * fragment is a StationListFragment2, and the cast throws otherwise.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as StationListFragment2)
                .stationsComponent
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentView = inflater.inflate(R.layout.fragment_station_list_recyclerview, container, false)
        // This runs before onResume, whose startObserving reads the list type, so the type must
        // already be set by the time the page resumes.
        arguments?.getString("list_type")?.let { presenter.setListType(it) }
        return fragmentView
    }

    override fun onDestroyView() {
        // Clearing the presenter's reference makes its later view?. calls do nothing instead of
        // touching destroyed views.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        presenter.stopObserving()
    }

    override fun onResume() {
        super.onResume()
        presenter.startObserving()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attaching before the lookups is fine, because the presenter only pushes to the view from
        // startObserving in onResume, after these lateinit fields are set.
        presenter.attachView(this)

        progressBar = view.findViewById(R.id.pb_station_list)
        emptyListNotice = view.findViewById(R.id.layout_station_list_empty_slate)
        emptyListImage = view.findViewById(R.id.iv_station_list_empty_state)
        emptyTextView = view.findViewById(R.id.tv_station_list_empty_state_description)

        setupStationsList(view)

        // Tied to viewLifecycleOwner, so it stops with the view; each trip change rebinds the rows
        // so they switch which icons are enabled.
        ActiveTripHolder.hasTrip.observe(viewLifecycleOwner, {
            adapter.setParkingEnabled(it)
        })
    }

    private fun setupStationsList(view: View) {
        stationsList = view.findViewById(R.id.rw_stations)
        stationsList.layoutManager = LinearLayoutManager(context)

        // A trip flag that has not been set yet counts as no trip; the observer registered
        // afterwards keeps the adapter current.
        val hasReturnableTrip = (ActiveTripHolder.hasTrip.value ?: false)
        adapter = StationListAdapter(this, presenter.stationsRepository, hasReturnableTrip)
        // Stable ids come from the adapter's getItemId, which hashes each station.
        adapter.setHasStableIds(true)
        stationsList.adapter = adapter

        stationsList.setHasFixedSize(true)
        stationsList.addItemDecoration(DividerItemDecoration(view.context, R.drawable.line_divider, 0, 0))
    }

    override fun selectStation(stationId: String) {
        // Publishes the tapped station's remoteId under these two keys, so a listener registered
        // for "StationSelectionRequest" receives it.
        setFragmentResult(
                "StationSelectionRequest",
                bundleOf("KEY_SELECTED_STATION_ID" to stationId)
        )
    }

    override fun showStations(stations: List<Station>) {
        adapter.setStations(stations)
        stationsList.visibility = View.VISIBLE
    }

    override fun hideStations() {
        stationsList.visibility = View.GONE
    }

    override fun showEmptyNotice() {
        emptyListNotice.visibility = View.VISIBLE
    }

    override fun hideEmptyNotice() {
        emptyListNotice.visibility = View.GONE
    }

    override fun setEmptyImage(@DrawableRes resId: Int) {
        emptyListImage.setImageResource(resId)
    }

    override fun setEmptyText(emptyStateText: String) {
        emptyTextView.text = emptyStateText
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun setUserLocation(userLocation: UserLocation) {
        adapter.setUserLocation(userLocation)
    }
}
