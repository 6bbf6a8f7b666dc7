/*
 * Selectable row for one vehicle category, with an icon, an availability text and an optional
 * details line. Selection paints the highlight background, and the enabled state is passed down to
 * all three children.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.skrova.production.R

class VehicleCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val vehicleTypeIcon: ImageView
    private val availableVehiclesView: TextView
    private val detailsView: TextView

    @ColorInt
    private val highlightColor: Int

    init {
        inflate(context, R.layout.selectable_vehicle_category_item_view, this)
        vehicleTypeIcon = findViewById(R.id.vehicle_type_icon)
        availableVehiclesView = findViewById(R.id.available_vehicles)
        detailsView = findViewById(R.id.item_details)

        // Resolved once at construction and reused on every selection change.
        highlightColor = ContextCompat.getColor(getContext(), R.color.selected_highlight)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        detailsView.isSelected = selected

        // Deselecting sets the background to null, which also drops any background set in XML
        // rather than restoring it.
        if (!selected) {
            background = null
        } else {
            setBackgroundColor(highlightColor)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        vehicleTypeIcon.isEnabled = enabled
        availableVehiclesView.isEnabled = enabled
        detailsView.isEnabled = enabled
    }

    fun bind(@DrawableRes iconRes: Int, vehicleAvailabilityText: String, details: String) {
        vehicleTypeIcon.setImageResource(iconRes)
        availableVehiclesView.text = vehicleAvailabilityText
        // Goes through setDetails, so an empty details string hides its view.
        setDetails(details)
    }

    fun setDetails(details: String) {
        detailsView.apply {
            text = details
            when {
                // Only an empty string hides the details; a string of spaces is not empty and
                // stays visible.
                details.isEmpty() -> visibility = View.GONE
                else -> visibility = View.VISIBLE
            }
        }
    }

}
