/*
 * Button that swaps its icon for a rotating progress image while a task runs. startLoading
 * disables the view and starts the spin. The next setEnabled call, with either value, brings the
 * icon back and hides the spinner.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import no.talrebex.bysykkel.skrova.production.R

class LoadingImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Animation.AnimationListener {

    init {
        // This init block must stay above the view fields, because Kotlin runs initializers in
        // declaration order and the findViewById calls below need the inflated layout.
        inflate(context, R.layout.button_arrow, this)
    }

    private val iconView: ImageView = findViewById(R.id.btn_icon)
    private val progressView: ImageView = findViewById(R.id.btn_progress)
    private val rotateAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation).apply {
            repeatCount = Animation.INFINITE
            setAnimationListener(this@LoadingImageButton)
            fillAfter = true
        }

    private fun showProgress() {
        progressView.run {
            visibility = View.VISIBLE
            setLayerType(LAYER_TYPE_HARDWARE, null)
            animation = rotateAnimation
        }
    }

    private fun hideProgress() {
        progressView.run {
            visibility = View.GONE
            setLayerType(LAYER_TYPE_NONE, null)
            clearAnimation()
        }
    }

    fun startLoading() {
        // This goes through the overridden setEnabled, which shows the icon and hides the progress
        // image. It must therefore come before the two lines that hide the icon and show progress,
        // or it would undo them.
        this.isEnabled = false
        iconView.visibility = View.GONE
        showProgress()
    }

    override fun onAnimationEnd(animation: Animation?) {
        hideProgress()
    }

    override fun setEnabled(enabled: Boolean) {
        // Any call, true or false, ends a running load, because the icon is made visible and the
        // progress image hidden each time.
        super.setEnabled(enabled)
        iconView.run {
            visibility = View.VISIBLE
            isEnabled = enabled
        }
        this.isClickable = enabled
        hideProgress()
    }

    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationStart(animation: Animation?) {}

}
