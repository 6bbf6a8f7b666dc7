/*
 * Row showing one price matrix line as an info text and a price text, both found once after the
 * layout is inflated.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.skrova.production.R

class PriceMatrixItemView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val itemInfoView: TextView
    private val itemPriceView: TextView

    init {
        inflate(context, R.layout.price_matrix_item, this)
        itemInfoView = findViewById(R.id.item_info)
        itemPriceView = findViewById(R.id.item_pricing)
    }

    /**
     * Overwrites both texts, so the same view can be rebound to another line when reused.
     */
    fun bindPriceMatrixLine(priceMatrixLine: PriceMatrixLine) {
        itemInfoView.text = priceMatrixLine.itemInfoText
        itemPriceView.text = priceMatrixLine.itemPriceText
    }
}
