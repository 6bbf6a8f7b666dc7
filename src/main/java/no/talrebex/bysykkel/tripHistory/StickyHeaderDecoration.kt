package no.talrebex.bysykkel.tripHistory

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the first visible item over the top of the list, pushed up by the next
 * header as it scrolls in.
 */
class StickyHeaderDecoration<VH : RecyclerView.ViewHolder>(private val stickyHeaderInterface: StickyHeaderInterface<VH>) : RecyclerView.ItemDecoration() {

    interface StickyHeaderInterface<VH: RecyclerView.ViewHolder> {
        fun getHeaderPositionForItem(itemPosition: Int): Int

        fun bindHeaderViewHolder(holder: VH, position: Int)

        fun createViewHolder(parent: ViewGroup): VH

        fun isHeader(position: Int): Boolean
    }

    /**
     * Never assigned, so a header holder is created on every draw.
     */
    private var stickyHeaderView: VH? = null

    private fun createHeaderViewHolder(parent: RecyclerView): VH {
        return stickyHeaderInterface.createViewHolder(parent)
    }

    private fun bindHeader(holder: VH, position: Int) {
        val headerPosition = stickyHeaderInterface.getHeaderPositionForItem(position)
        stickyHeaderInterface.bindHeaderViewHolder(holder, headerPosition)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Get the first child view that is visible
        val child = parent.getChildAt(0) ?: return
        val adapterPos = parent.getChildAdapterPosition(child)
        // The first child can be animating out or removed and have no adapter position; nothing is
        // drawn then.
        if (adapterPos == RecyclerView.NO_POSITION) return
        val currentHeaderViewHolder = stickyHeaderView ?: createHeaderViewHolder(parent)
        // Bind the data to the view
        bindHeader(currentHeaderViewHolder, adapterPos)
        val headerView= currentHeaderViewHolder.itemView
        // The view needs to be measured with spec and laid out
        layoutHeader(parent, headerView)
        // The view is then drawn back to the screen
        val next = findChildUnder(parent, headerView.bottom) ?: return
        // The next header shifts the current one up so the two never overlap.
        val nextPos = parent.getChildAdapterPosition(next)
        if (nextPos != RecyclerView.NO_POSITION && stickyHeaderInterface.isHeader(nextPos)) {
            drawPushedHeader(c, headerView, next)
        } else {
            drawHeader(c, headerView)
        }
    }

    /**
     * The header view is not attached to the RecyclerView, so it has to be measured and laid out
     * by hand before drawing; full width, unbounded height.
     */
    private fun layoutHeader(group: ViewGroup, view: View) {
        val widthSpecSdk = View.MeasureSpec.makeMeasureSpec(group.width, View.MeasureSpec.EXACTLY)
        val heightSpecSdk = View.MeasureSpec.makeMeasureSpec(group.height, View.MeasureSpec.UNSPECIFIED)

        val childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpecSdk,
                group.paddingLeft + group.paddingRight,
                view.layoutParams.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpecSdk,
                group.paddingTop + group.paddingBottom,
                view.layoutParams.height)

        view.measure(childWidthSpec, childHeightSpec)
        // Laid out at the origin, so drawing position comes only from the canvas translation.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun drawHeader(c: Canvas, header: View) {
        c.run {
            // Move the canvas so that the view can be drawn at correct position
            save()
            translate(0f, 0f)
            header.draw(this)
            restore()
        }
    }

    private fun drawPushedHeader(c: Canvas, header: View, next: View) {
        // Negative once the next header's top is above the header height, e.g. next.top 30, height
        // 50 gives -20.
        val topOffset = next.top - header.height
        c.run {
            // Move the canvas so that the view can be drawn at correct position
            save()
            translate(0f, topOffset.toFloat())
            header.draw(this)
            restore()
        }
    }

    /**
     * Returns the child whose vertical span contains itemTop, top inclusive and bottom exclusive.
     */
    private fun findChildUnder(parent: RecyclerView, itemTop: Int): View? {
        val childCount = parent.childCount
        // Loop through to check which item is under our custom layout
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (child.bottom > itemTop && child.top <= itemTop) {
                return child
            }
        }
        return null
    }

}
