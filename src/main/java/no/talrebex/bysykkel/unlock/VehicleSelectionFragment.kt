/*
 * Dialog that lists the vehicles at one station and is driven by the unlock presenter through
 * UnlockView. onAttach injects the presenter from the main activity's component. onViewCreated
 * gives the presenter the station id and the optional vehicle category from the arguments,
 * attaches this view and requests the vehicles. onDestroyView calls onAction and detaches before
 * it drops the binding. Every view method reaches the views through the nullable binding with ?.,
 * so presenter calls that arrive after the view is gone change nothing.
 */
package no.talrebex.bysykkel.unlock

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import no.talrebex.bysykkel.binding.VehicleSelectionBinding
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.main.MainActivity

/**
 * Dialog listing the vehicles at a station; tapping an available one starts a trip with it.
 */
class VehicleSelectionFragment : DialogFragment(), UnlockView {

    companion object {
        /**
         * The category is stored by enum name and read back with valueOf. A null category is
         * stored as null and read back as null.
         */
        private const val ARG_STATION_ID = "ARG_STATION_ID"
        private const val ARG_VEHICLE_CATEGORY = "ARG_VEHICLE_CATEGORY"

        fun newInstance(stationId: String, vehicleCategory: VehicleCategory?): VehicleSelectionFragment =
            VehicleSelectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_STATION_ID, stationId)
                    putString(ARG_VEHICLE_CATEGORY, vehicleCategory?.name)
                }
            }
    }

    @Inject
    lateinit var unlockPresenter: UnlockPresenter

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: VehicleSelectionBinding? = null
    /**
     * Built with the fragment and kept across view recreation; it holds its own copy of the
     * current list.
     */
    private val adapter = VehicleAdapter()

    override fun onAttach(context: Context) {
        // A host that is not MainActivity throws on the cast.
        super.onAttach(context)
        (requireActivity() as MainActivity).mainComponent.injectFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = VehicleSelectionBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns without wiring anything if no binding exists.
        val binding = binding ?: return
        binding.vehicleList.layoutManager = LinearLayoutManager(requireContext())
        binding.vehicleList.adapter = adapter
        // Cancel goes through the presenter, which decides whether to close the dialog through
        // closeScreen.
        binding.cancelButton.setOnClickListener { unlockPresenter.onDismiss() }
        val args = requireArguments()
        unlockPresenter.stationId = args.getString(ARG_STATION_ID)
        // valueOf throws on a name that is not an enum constant. A missing argument leaves the
        // category null.
        unlockPresenter.vehicleCategory = args.getString(ARG_VEHICLE_CATEGORY)?.let { VehicleCategory.valueOf(it) }
        // The station and category are set before attachView and updateAvailableVehicles, so the
        // first load uses them.
        unlockPresenter.attachView(this)
        unlockPresenter.updateAvailableVehicles()
    }

    override fun onDestroyView() {
        // Called while the view is still attached, before detachView.
        unlockPresenter.onAction()
        unlockPresenter.detachView()
        binding = null
        super.onDestroyView()
    }

    override fun showError(message: String) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    override fun showGeneralError() {
        context?.let { Toast.makeText(it, R.string.error_generic, Toast.LENGTH_LONG).show() }
    }

    override fun showTripStarting(station: Station?) {
        // A null station or title shows an empty title.
        binding?.titleText?.text = station?.title.orEmpty()
    }

    override fun updateVehiclesWithAvailability(vehicles: List<VehicleWithAvailability>, vehicleCategory: VehicleCategory?) {
        // The category argument is not used here; the list shows exactly the vehicles passed in.
        adapter.setVehicles(vehicles)
    }

    override fun clearVehicles() {
        adapter.setVehicles(emptyList())
    }

    override fun dismissDialog() {
        // Only hides the progress bar. Closing the dialog itself is done by closeScreen.
        hideProgressBar()
    }

    override fun showProgressSpinner() {
        binding?.progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        binding?.progressBar?.visibility = View.GONE
    }

    override fun showVehiclesList() {
        binding?.vehicleList?.visibility = View.VISIBLE
    }

    override fun hideVehiclesList() {
        binding?.vehicleList?.visibility = View.GONE
    }

    override fun hideProgressIndicator() {
        binding?.progressBar?.visibility = View.GONE
    }

    override fun showOfflineWarning() {
        context?.let { Toast.makeText(it, R.string.error_no_connection, Toast.LENGTH_LONG).show() }
    }

    override fun closeScreen() {
        // isAdded avoids dismissing a fragment that is not attached. The state-loss variant still
        // dismisses after the host has saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }

    private inner class VehicleAdapter : RecyclerView.Adapter<VehicleViewHolder>() {
        private var vehicles: List<VehicleWithAvailability> = emptyList()

        fun setVehicles(vehicles: List<VehicleWithAvailability>) {
            this.vehicles = vehicles
            // Every update rebinds the whole list, with no per-item change events.
            notifyDataSetChanged()
        }

        /**
         * Each row gets the presenter so its taps reach the presenter directly.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder =
            VehicleViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.vehicle_selection_item, parent, false),
                unlockPresenter
            )

        override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
            holder.bind(vehicles[position])
        }

        override fun getItemCount(): Int = vehicles.size
    }
}
