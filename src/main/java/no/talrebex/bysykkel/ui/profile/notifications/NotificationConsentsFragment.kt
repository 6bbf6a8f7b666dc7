/*
 * Shows whether the app may post notifications and lets the user jump to the system notification
 * settings for this app. On each resume the fragment reads the current permission state from
 * NotificationManagerCompat and pushes it into NotificationConsentsViewModel. The ViewModel's
 * LiveData then redraws the status text, icon and explanation. Because the state is reread on
 * every resume, the screen catches changes made in system settings.
 */
package no.talrebex.bysykkel.ui.profile.notifications

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.base.BaseFragment

/**
 * Shows whether notifications are turned on in the operating system and opens the system notification settings.
 */
class NotificationConsentsFragment : BaseFragment() {

    companion object NotificationConsentsFactory {
        fun newInstance() =
            NotificationConsentsFragment()
    }

    /**
     * Scoped to this fragment, so the last known state survives a configuration change.
     */
    private val viewModel: NotificationConsentsViewModel by viewModels()

    private lateinit var notificationsStatus: TextView
    private lateinit var notificationsStatusExplanation: TextView
    private lateinit var notificationSettingsButton: Button

    private fun bindViews(view: View) {
        notificationsStatus = view.findViewById(R.id.notifications_status)
        notificationsStatusExplanation = view.findViewById(R.id.notifications_status_explanation)
        notificationSettingsButton = view.findViewById(R.id.notification_settings_btn)
    }

    private fun onNotificationsStateChanged(enabled: Boolean) {
        // Enabled picks the "enabled" text, the usage explanation and a checkmark icon. Disabled
        // picks the "disabled" texts and a warning icon.
        val (statusTextResource, explanationResource, iconTextResource) = when (enabled) {
            true -> Triple(
                R.string.profile_notifications_status_enabled,
                R.string.notifications_usage_explanation,
                R.drawable.ic_checkmark_alt
            )
            else -> Triple(
                R.string.profile_notifications_status_disabled,
                R.string.profile_notifications_disabled_explanation,
                R.drawable.ic_warning
            )
        }

        notificationsStatus.setText(statusTextResource)
        // The icon goes in the start slot at its intrinsic size; the zeros leave the other slots
        // empty.
        notificationsStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(iconTextResource, 0, 0, 0)
        notificationsStatusExplanation.setText(explanationResource)
    }

    private fun openNotificationSettings(view: View) {
        val activity = this.activity ?: return

        val intent = Intent()
        // From Android O on, the package is passed with the documented EXTRA_APP_PACKAGE. Older
        // versions get the package and uid under the plain "app_package" and "app_uid" keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }
        activity.startActivity(intent)
    }

    private fun setupToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(no.talrebex.bysykkel.skrova.production.R.id.toolbar)
        toolbar.setTitle(R.string.profile_notifications_title)
        // mutate() keeps the white tint from changing the drawable state that other users of this
        // resource share.
        val drawableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)?.mutate()
        drawableIcon?.setTint(ContextCompat.getColor(requireContext(), android.R.color.white))
        toolbar.setNavigationIcon(drawableIcon)
        toolbar.setNavigationOnClickListener(this::navigateBack)
    }

    private fun navigateBack(view: View) {
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.notification_consents_layout, container, false)
    }

    /**
     * Reads the state here, not in onCreate, so returning from the settings screen shows any
     * change the user made.
     */
    override fun onResume() {
        super.onResume()
        val enabled = NotificationManagerCompat.from(requireContext().applicationContext).areNotificationsEnabled()
        viewModel.setEnabled(enabled)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        setupToolbar(view)
        // The views are bound before observing, because LiveData may deliver a stored value as
        // soon as the view lifecycle becomes active.
        viewModel.enabled.observe(viewLifecycleOwner, this::onNotificationsStateChanged)
        notificationSettingsButton.setOnClickListener(this::openNotificationSettings)
    }
}
