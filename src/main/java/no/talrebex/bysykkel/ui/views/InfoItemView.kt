/*
 * Shows an icon beside an availability count, both inflated from a layout into this LinearLayout.
 * setContent fills both views, and setEnabled passes the enabled state down to both children so
 * they can draw their disabled look.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.text.SpannedString
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import no.talrebex.bysykkel.skrova.production.R

class InfoItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

	private val iconView: ImageView
	private val numAvailableView: TextView

	init {
		View.inflate(context, R.layout.station_details_item_view, this)
		iconView = findViewById(no.talrebex.bysykkel.skrova.production.R.id.icon)
		numAvailableView = findViewById(R.id.num_available)
	}

	fun setContent(@DrawableRes iconRes: Int, numAvailable: SpannedString) {
		iconView.setImageResource(iconRes)
		numAvailableView.text = numAvailable
	}

	/**
	 * LinearLayout does not pass its enabled state to its children, so it is copied to them here.
	 */
	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		iconView.isEnabled = enabled
		numAvailableView.isEnabled = enabled
	}
}
