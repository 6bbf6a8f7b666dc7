/*
 * Requests further pages of a list as the user scrolls down near its end. It tracks the item count
 * so that only one page request is outstanding until new items arrive. Subclasses supply
 * onLoadMore, and reset restarts paging from page 1.
 */
package no.talrebex.bysykkel.tripHistory

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val mLinearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private var currentPage: Int = 1
    private var previousTotalItemCount: Int = 0
    private var loading: Boolean = true
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var lastVisibleItem: Int = 0

    companion object {
        // Number of remaining items at which the next page is requested
        private const val VISIBLE_THRESHOLD: Int = 5
    }

    fun reset() {
        previousTotalItemCount = 0
        currentPage = 1
        loading = true
    }

    abstract fun onLoadMore(page: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // ignore scroll events without vertical movement
        if (dy == 0) return
        visibleItemCount = recyclerView.childCount
        totalItemCount = mLinearLayoutManager.itemCount
        lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition()
        if (loading) {
            // A rise above the last seen total means the requested page has arrived, so loading
            // ends; for example, a count growing from 20 to 40 unlocks the next request.
            if (totalItemCount > previousTotalItemCount) {
                loading = false
                previousTotalItemCount = totalItemCount
            }
        }
        // Example: 40 items, 8 attached children and a last visible position of 28 give 32 <= 33,
        // so page 2 is requested if currentPage was 1.
        if (!loading && totalItemCount - visibleItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
            onLoadMore(++currentPage)
            loading = true
        }
    }
}
