package no.talrebex.bysykkel.ui.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts LocationConsentFragment; started for a result, RESULT_OK meaning the permission is given.
 */
class LocationConsentActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TYPE = "EXTRA_CONSENT_TYPE"
        private const val EXTRA_RATIONALE_VISIBLE = "EXTRA_RATIONALE_VISIBLE"

        fun createIntent(context: Context, type: LocationConsentType, isRationaleVisible: Boolean): Intent =
            Intent(context, LocationConsentActivity::class.java)
                .putExtra(EXTRA_TYPE, type.name)
                .putExtra(EXTRA_RATIONALE_VISIBLE, isRationaleVisible)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = android.R.id.content + 1 }
        setContentView(container)
        if (savedInstanceState == null) {
            val type = LocationConsentType.valueOf(intent.getStringExtra(EXTRA_TYPE)!!)
            supportFragmentManager.beginTransaction()
                .replace(container.id, LocationConsentFragment.newInstance(type, intent.getBooleanExtra(EXTRA_RATIONALE_VISIBLE, false)))
                .commit()
        }
    }
}
