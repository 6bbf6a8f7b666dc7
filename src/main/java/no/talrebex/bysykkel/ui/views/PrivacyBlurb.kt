/*
 * Privacy notice with a link that opens the privacy policy in a custom tab, using a
 * CustomTabFallback built from the link text. The child views are looked up in onFinishInflate, so
 * the view must be inflated from XML before showNotice is called.
 */
package no.talrebex.bysykkel.ui.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.browser.ActivityLifecycleTracker
import no.talrebex.bysykkel.browser.CustomTabFallback
import no.talrebex.bysykkel.browser.CustomTabsConnector
import no.talrebex.bysykkel.browser.LegalLinks

class PrivacyBlurb @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var message: TextView
    private lateinit var privacyPolicyLink: TextView

    init {
        View.inflate(context, R.layout.gdpr_privacy_blurb, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()
    }

    private fun bindViews() {
        message = findViewById(R.id.privacy_field_notice)
        privacyPolicyLink = findViewById(R.id.privacy_policy_link)
    }

    /**
     * Each call sets the message and replaces the link's click listener. A fresh custom tabs
     * intent is built on every click, and fromActivity is the activity the tab is opened from.
     */
    fun showNotice(messageId: Int, fromActivity: Activity) {
        message.setText(messageId)

        privacyPolicyLink.setOnClickListener { _ ->
            val client = CustomTabsConnector.createIntent(context)

            ActivityLifecycleTracker.openCustomTab(
                    activity = fromActivity,
                    customTabsIntent = client,
                    uri = LegalLinks.getPrivacyPolicyUri(),
                    fallback = CustomTabFallback(fromActivity.getString(R.string.privacy_notice_link_text)))
        }
    }
}
