/*
 * getItemOffsets reserves the divider's intrinsic height below each row. onDraw then paints the
 * divider for every child currently laid out, spanning the list's width minus its padding and the
 * two margins.
 */
package no.talrebex.bysykkel.support.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the given drawable under every list row, inset by marginStart and marginEnd pixels from
 * the list's padding.
 */
class DividerItemDecoration(
        context: Context,
        @DrawableRes dividerDrawable: Int,
        private val marginStart: Int,
        private val marginEnd: Int
) : RecyclerView.ItemDecoration() {

    /**
     * The !! makes construction fail at once when the drawable cannot be loaded.
     */
    private val divider: Drawable = ContextCompat.getDrawable(context, dividerDrawable)!!

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, divider.intrinsicHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + marginStart
        val right = parent.width - parent.paddingRight - marginEnd
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The top is the child's bottom edge plus its bottom margin; for example, a child
            // ending at y 200 with an 8 px margin and a 2 px divider draws from 208 to 210.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
