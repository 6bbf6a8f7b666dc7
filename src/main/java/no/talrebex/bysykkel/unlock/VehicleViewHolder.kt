/*
 * Binds one row of the vehicle list. It writes the vehicle's display name and, depending on
 * availability, either wires a tap to UnlockPresenter.unlockVehicle or disables the row and shows
 * a warning icon. bind fills in the name, then the availability, then calls the open onBind hook,
 * so subclasses get a row that is already filled in.
 */
package no.talrebex.bysykkel.unlock

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.skrova.production.R

internal open class VehicleViewHolder(itemView: View, private val presenter: UnlockPresenter?) : RecyclerView.ViewHolder(itemView) {
    private val vehicleNameView: TextView = itemView.findViewById(R.id.vehicle_name)
    private val availabilityIcon: ImageView = itemView.findViewById(R.id.vehicle_availability_icon)

    open fun onBind(vehicle: VehicleWithAvailability) {}

    /**
     * Both branches set the click listener because RecyclerView reuses holders; without clearing
     * it, a row for an unavailable vehicle could keep the unlock action of the vehicle bound
     * before.
     */
    private fun bindAvailability(availability: VehicleWithAvailability) {
        if (availability.isAvailable) {
            itemView.setOnClickListener { presenter?.unlockVehicle(availability) }
            availabilityIcon.setImageResource(R.drawable.ic_arrow_next_white)
        } else {
            itemView.setOnClickListener(null)
            availabilityIcon.setImageResource(R.drawable.ic_warning)
        }

        availabilityIcon.isEnabled = availability.isAvailable
        vehicleNameView.isEnabled = availability.isAvailable
    }

    /**
     * Name "Blue" with number "42" gives "Blue (42)"; a null or blank name gives just "42", and
     * with neither value the text is empty.
     */
    private fun bindName(availability: VehicleWithAvailability) {
        var name = availability.name
        val number = availability.number
        var uiName: String? = name
        var uiNumber: String? = number
        // Fall back to the number alone when the vehicle has no name
        if (name.isNullOrBlank()) {
            uiName = number
            uiNumber = null
        }

        val builder = StringBuilder(uiName ?: "")
        if (!uiNumber.isNullOrBlank()) {
            builder.append(" ($uiNumber)")
        }
        vehicleNameView.text = builder.toString()
    }

    fun bind(availability: VehicleWithAvailability) {
        bindName(availability)
        bindAvailability(availability)
        onBind(availability)
    }
}
