package no.talrebex.bysykkel.ui.main.damage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.binding.FragmentBrokenBikesBinding
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.skrova.production.R

/**
 * Lets the user tick what is broken on the vehicle of a trip (the damage types cached for it) plus
 * an optional free-text reason, and hands the report to the host's Listener.
 */
class ReportDamageFragment : DialogFragment() {

    interface Listener {
        fun showReportDamageOtherReason(currentComment: String)

        fun showBreakageReport(tripId: String?, vehicleId: String?, breakageTypes: MutableList<BrokenBikeBreakageType>?, comment: String?)
    }

    companion object {
        private const val ARG_TRIP_ID = "ARG_TRIP_ID"
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

        fun newInstance(tripId: String, vehicleId: String): ReportDamageFragment =
            ReportDamageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TRIP_ID, tripId)
                    putString(ARG_VEHICLE_ID, vehicleId)
                }
            }
    }

    private val breakageTypes: MutableList<BrokenBikeBreakageType> = DataModelStore.instance.getDamageTypes().mapTo(mutableListOf()) { it.copy(checked = false) }
    private var comment: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBrokenBikesBinding.bind(inflater.inflate(R.layout.fragment_broken_bikes, container, false))
        binding.toolbar.upButton.setOnClickListener { dismiss() }
        binding.rvBrokenBikeItems.layoutManager = LinearLayoutManager(requireContext())
        binding.rvBrokenBikeItems.adapter = BreakageTypeAdapter()
        binding.btnReportDamage.setOnClickListener { sendReport() }
        return binding.root
    }

    /**
     * The free-text reason from ReportDamageOtherReasonFragment: it is added to the report, which
     * is sent at once.
     */
    fun sendReason(reason: String) {
        comment = reason
        sendReport()
    }

    private fun sendReport() {
        val args = requireArguments()
        (activity as? Listener)?.showBreakageReport(
            args.getString(ARG_TRIP_ID),
            args.getString(ARG_VEHICLE_ID),
            breakageTypes.filter { it.checked }.toMutableList(),
            comment
        )
    }

    private inner class BreakageTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val checkBox = holder.itemView as CheckBox
            checkBox.setOnCheckedChangeListener(null)
            checkBox.setOnClickListener(null)
            if (position < breakageTypes.size) {
                val type = breakageTypes[position]
                checkBox.text = type.description
                checkBox.isEnabled = type.checkable
                checkBox.isChecked = type.checked
                checkBox.setOnCheckedChangeListener { _, checked -> type.checked = checked }
            } else {
                // The last row opens the free-text reason.
                checkBox.setText(R.string.broken_vehicle_something_else)
                checkBox.isEnabled = true
                checkBox.isChecked = !comment.isNullOrEmpty()
                checkBox.setOnClickListener {
                    (activity as? Listener)?.showReportDamageOtherReason(comment.orEmpty())
                }
            }
        }

        override fun getItemCount(): Int = breakageTypes.size + 1
    }
}
