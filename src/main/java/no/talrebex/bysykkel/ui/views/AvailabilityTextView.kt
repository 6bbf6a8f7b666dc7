/*
 * Text view that shows an availability count with a tinted icon at the start. Its styling is set
 * once at construction, and setAvailability replaces the text and the icon together.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.CompoundDrawableInput
import no.talrebex.bysykkel.util.DrawableAlignment
import no.talrebex.bysykkel.util.DrawableSize
import no.talrebex.bysykkel.util.applyCompoundDrawables

class AvailabilityTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val iconSize: Int = resources.getDimensionPixelSize(R.dimen.station_list_item_icon_size)

    init {
        setTextColor(ContextCompat.getColorStateList(context, R.color.icon_on_neutral_color_selector))
        // getDimension already returns pixels, so the size is set in raw pixels to avoid scaling
        // it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.material_body1))
        compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.availability_icon_padding)
    }

    fun setAvailability(numAvailable: String, iconRes: Int) {
        text = numAvailable

        // If either the drawable or the color state list resolves to null, the text still changes
        // but no icon is applied. Otherwise the icon is drawn as an iconSize square, tinted with
        // the same selector as the text.
        ContextCompat.getDrawable(context, iconRes)?.let { icon ->
            ContextCompat.getColorStateList(context, R.color.icon_on_neutral_color_selector)?.let { colorStateList ->
                applyCompoundDrawables(CompoundDrawableInput(icon, DrawableSize(iconSize, iconSize), colorStateList, DrawableAlignment.START))
            }
        }
    }

}
