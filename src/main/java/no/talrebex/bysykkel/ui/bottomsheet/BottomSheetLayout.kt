package no.talrebex.bysykkel.ui.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * Layout that keeps its content and shows one sheet view over it, anchored to the bottom. A shown
 * sheet peeks (at most half the layout's height) until expandSheet lets it take its full height;
 * dismissSheet removes it, or only brings it back to peeking when peek-on-dismiss is on.
 */
class BottomSheetLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { HIDDEN, PEEKED, EXPANDED }

    var state: State = State.HIDDEN
        private set

    private var sheetView: View? = null
    private var peekOnDismiss = false

    fun isSheetShowing(): Boolean = state != State.HIDDEN

    fun setPeekOnDismiss(peekOnDismiss: Boolean) {
        this.peekOnDismiss = peekOnDismiss
    }

    fun showWithSheetView(sheetView: View) {
        if (this.sheetView !== sheetView) {
            this.sheetView?.let { removeView(it) }
            (sheetView.parent as? android.view.ViewGroup)?.removeView(sheetView)
            addView(sheetView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            this.sheetView = sheetView
        }
        setState(State.PEEKED)
    }

    fun expandSheet() {
        if (sheetView != null) setState(State.EXPANDED)
    }

    fun dismissSheet() {
        val sheet = sheetView ?: return
        if (peekOnDismiss && state == State.EXPANDED) {
            setState(State.PEEKED)
            return
        }
        removeView(sheet)
        sheetView = null
        state = State.HIDDEN
    }

    private fun setState(state: State) {
        this.state = state
        val sheet = sheetView ?: return
        val params = sheet.layoutParams as LayoutParams
        params.height = if (state == State.PEEKED && height > 0) height / 2 else LayoutParams.WRAP_CONTENT
        sheet.layoutParams = params
        sheet.visibility = View.VISIBLE
    }
}
