/*
 * Opens a URI in WebviewActivity, passing the URL and an optional title as extras, with a
 * slide-in-from-right transition.
 */
package no.talrebex.bysykkel.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityOptionsCompat
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.webview.WebviewActivity

class CustomTabFallback(private val title: String?) : ActivityLifecycleTracker.FallbackOpener {
    override fun openUrl(activity: Activity, uri: Uri) {
        val intent = Intent(activity, WebviewActivity::class.java)
        intent.putExtra("extra.url", uri.toString())
        // A null title leaves the extra out entirely.
        if (title != null) {
            intent.putExtra("extra.title", title)
        }
        activity.startActivity(intent,
            ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
    }
}
