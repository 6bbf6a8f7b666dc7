/*
 * Runs the top banner for the current trip and sends button taps to an ActiveTripInteractor. Each
 * show*State method rewrites the banner's texts and visibilities and records a TopAppBannerState.
 * The click handlers read that state, so the action button pauses in RESUMED, resumes in PAUSED
 * and does nothing otherwise. The show-more button acts only in ENDED. Battery and extra-time
 * views are set separately from the state methods and keep their values across state changes
 * unless a state method hides them.
 */
package no.talrebex.bysykkel.ui.main

import android.graphics.drawable.ClipDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.math.max
import kotlin.math.min
import no.talrebex.bysykkel.skrova.production.R

class TopAppBannerView(
    private val rootView: View,
    private val interactor: ActiveTripInteractor
) {

    /**
     * Decides what the two button listeners do; it is changed only by the show*State methods.
     */
    enum class TopAppBannerState {
        IDLE,
        RESUMED,
        PAUSED,
        ENDED
    }

    private val titleView = rootView.findViewById<TextView>(R.id.top_app_banner_title)
    private val subtitleView = rootView.findViewById<TextView>(R.id.top_app_banner_subtitle)
    private val extraTimeView = rootView.findViewById<TextView>(R.id.top_app_banner_extra_time)
    private val actionButton = rootView.findViewById<Button>(R.id.top_app_banner_action_button)
    private val showMoreButton = rootView.findViewById<Button>(R.id.top_app_banner_show_more_button)
    private val progressBar = rootView.findViewById<ProgressBar>(R.id.top_app_banner_progress)
    private val batteryView = rootView.findViewById<ImageView>(R.id.vehicle_battery_charge)

    /**
     * Starts as IDLE, so taps before any show*State call do nothing.
     */
    private var state: TopAppBannerState = TopAppBannerState.IDLE

    init {
        actionButton.setOnClickListener {
            when (state) {
                TopAppBannerState.RESUMED -> {
                    // The button stays disabled after the tap until a later state call re-enables
                    // it: showPausedState always does, bindPauseInfo does when pauseEnabled is
                    // true. This stops repeated taps from sending several pause requests.
                    actionButton.isEnabled = false
                    interactor.pauseTrip()
                }
                TopAppBannerState.PAUSED -> {
                    // Disabled for the same reason as in the RESUMED branch.
                    actionButton.isEnabled = false
                    interactor.resumeTrip()
                }
                else -> {}
            }
        }
        // This button is shown only by showEndedState and hidden by every other state method.
        showMoreButton.setOnClickListener {
            when (state) {
                TopAppBannerState.ENDED -> interactor.onShowMore()
                else -> {}
            }
        }
    }

    fun show() {
        rootView.show()
    }

    fun hide() {
        rootView.gone()
    }

    fun setTitlesEnabled(enabled: Boolean) {
        titleView.isEnabled = enabled
        subtitleView.isEnabled = enabled
    }

    private fun hideBattery() {
        batteryView.gone()
    }

    /**
     * The percent is clamped to 0..100 before scaling. For example, 45 gives level 4500, 150 gives
     * 10000 and -5 gives 0. The cast throws if the ImageView's drawable is not a ClipDrawable.
     */
    fun setBatteryLevel(percent: Int) {
        // ClipDrawable levels run from 0 to 10000
        val level = ((min(100, max(0, percent)) / 100.0) * 10000).toInt()
        (batteryView.drawable as ClipDrawable).level = level
        batteryView.show()
    }

    /**
     * Used for RESUMED-type states: the button always gets the pause label, and when it is hidden
     * it is also disabled.
     */
    private fun bindPauseInfo(pauseInfo: PauseInfo) {
        if (pauseInfo.pauseVisible) {
            actionButton.show()
            actionButton.isEnabled = pauseInfo.pauseEnabled
            actionButton.setText(R.string.pause_trip)
        } else {
            actionButton.gone()
            actionButton.isEnabled = false
        }
    }

    fun showExtraTime() {
        extraTimeView.show()
    }

    fun hideExtraTime() {
        extraTimeView.gone()
    }

    /**
     * The time string goes into a formatted resource, so its format is decided by the caller.
     */
    fun setExtraTime(time: String) {
        extraTimeView.text = rootView.context.getString(
            R.string.additional_minutes_extra_time_countdown,
            time
        )
    }

    /**
     * Clears subtitle, buttons, progress and battery. The banner itself stays visible only while
     * the interactor reports an active trip.
     */
    fun showIdleState(title: String) {
        titleView.text = title
        subtitleView.gone()
        state = TopAppBannerState.IDLE
        actionButton.gone()
        progressBar.gone()
        showMoreButton.gone()
        hideBattery()
        if (interactor.isTripActive()) show() else hide()
    }

    fun showResumedState(title: String, subtitle: String, pauseInfo: PauseInfo) {
        titleView.text = title
        subtitleView.show()
        subtitleView.text = subtitle
        state = TopAppBannerState.RESUMED
        progressBar.gone()
        showMoreButton.gone()
        bindPauseInfo(pauseInfo)
    }

    /**
     * Unlike the RESUMED states, the button is always enabled here and its label comes from the
     * caller.
     */
    fun showPausedState(title: String, subtitle: String, actionText: String) {
        titleView.text = title
        subtitleView.show()
        subtitleView.text = subtitle
        state = TopAppBannerState.PAUSED
        progressBar.gone()
        showMoreButton.gone()
        actionButton.show()
        actionButton.text = actionText
        actionButton.isEnabled = true
    }

    /**
     * Shares the RESUMED state, so the action button pauses the trip, but the title is the fixed
     * enjoy-your-trip string.
     */
    fun showEnjoyTripState(subtitle: String, pauseInfo: PauseInfo) {
        titleView.setText(R.string.enjoy_your_trip)
        subtitleView.show()
        subtitleView.text = subtitle
        state = TopAppBannerState.RESUMED
        progressBar.gone()
        showMoreButton.gone()
        bindPauseInfo(pauseInfo)
    }

    /**
     * Only switches the state, shows the show-more button and hides the battery. Title, subtitle
     * and action button stay as the previous state left them, and a tap on the action button now
     * does nothing.
     */
    fun showEndedState() {
        state = TopAppBannerState.ENDED
        showMoreButton.show()
        hideBattery()
    }
}
