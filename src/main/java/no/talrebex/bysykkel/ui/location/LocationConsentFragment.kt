package no.talrebex.bysykkel.ui.location

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import javax.inject.Inject
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.skrova.production.R

/**
 * Explains why the app needs the location permission and asks for it, or after a denial points the
 * user to the app settings. The host activity finishes with RESULT_OK once the permission is given.
 */
class LocationConsentFragment : Fragment(), LocationConsentView {

    companion object {
        private const val ARG_TYPE = "ARG_TYPE"
        private const val ARG_RATIONALE_VISIBLE = "ARG_RATIONALE_VISIBLE"

        fun newInstance(type: LocationConsentType, isRationaleVisible: Boolean): LocationConsentFragment =
            LocationConsentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TYPE, type.name)
                    putBoolean(ARG_RATIONALE_VISIBLE, isRationaleVisible)
                }
            }
    }

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var presenter: LocationPermissionView

    private lateinit var explanation: TextView
    private lateinit var confirmButton: Button
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    private var openedSettings = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireContext().applicationContext as App).serviceComponent
            .locationConsentSubcomponentFactory().create().injectLocationConsentFragment(this)
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), presenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (24 * resources.displayMetrics.density).toInt()
        explanation = TextView(context)
        confirmButton = Button(context).apply { setText(R.string.ok) }
        val cancelButton = Button(context).apply {
            setText(R.string.cancel)
            setOnClickListener { finishWithResult(false) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(explanation)
            addView(confirmButton)
            addView(cancelButton)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        presenter.setConsentType(LocationConsentType.valueOf(args.getString(ARG_TYPE)!!))
        presenter.setRationaleVisible(args.getBoolean(ARG_RATIONALE_VISIBLE))
        presenter.setConsentView(this)
        confirmButton.setOnClickListener { presenter.showPermissionRequest() }
        analytics.screenView("Location consent")
    }

    override fun onResume() {
        super.onResume()
        // Back from the app settings: the screen closes with whatever the user chose there.
        if (openedSettings) {
            openedSettings = false
            finishWithResult(
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
            )
        }
    }

    override fun showExplanation(type: LocationConsentType, isRationaleVisible: Boolean) {
        val scooter = Gestalt.current().isScooterSystem()
        explanation.setText(
            when (type) {
                LocationConsentType.PERMISSIONS_RATIONALE ->
                    if (scooter) R.string.grant_location_permission_unlock_scooter_explanation
                    else R.string.grant_location_permission_unlock_bike_explanation
                LocationConsentType.PERMISSIONS_DENIED_EXPLANATION ->
                    if (scooter) R.string.location_access_denied_unlock_scooter_description
                    else R.string.location_access_denied_unlock_bike_description
            }
        )
    }

    override fun launchPermissionRequest() {
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun openAppSettings() {
        openedSettings = true
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
        )
    }

    override fun finishWithResult(granted: Boolean) {
        val activity = activity ?: return
        activity.setResult(if (granted) android.app.Activity.RESULT_OK else android.app.Activity.RESULT_CANCELED)
        activity.finish()
    }
}
