package no.talrebex.bysykkel.ui.onboarding.profile

import android.animation.ObjectAnimator
import android.widget.ProgressBar

/**
 * Moves a progress bar to each new value, animated over one interval when started with animate.
 */
class ProgressCountdownTimer(
    private val progressView: ProgressBar,
    private val intervalMillis: Long
) {
    /**
     * False until start is called, so progress jumps straight to each value.
     */
    private var animate = false

    fun start(animate: Boolean) {
        this.animate = animate
    }

    fun setProgress(progress: Int) {
        if (animate) {
            // Each animation starts from the bar's current progress. A value that arrives
            // mid-animation therefore continues from where the bar is.
            ObjectAnimator.ofInt(progressView, "progress", progressView.progress, progress)
                .setDuration(intervalMillis)
                .start()
        } else {
            progressView.progress = progress
        }
    }
}
