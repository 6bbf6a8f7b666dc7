/*
 * Opens a URL from the launching intent in a WebView with JavaScript and DOM storage turned on,
 * and shows the optional title extra in the toolbar. A JavaScript object named "Android" is
 * exposed to the page. Going back, by the back key or by the toolbar home button, plays a slide
 * animation.
 */
package no.talrebex.bysykkel.ui.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.base.BaseActivity

class WebviewActivity : BaseActivity() {

	companion object {
		const val EXTRA_URL = "extra.url"
		const val EXTRA_TITLE = "extra.title"
	}

	override fun onBackPressed() {
		super.onBackPressed()
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setSupportActionBar(findViewById(R.id.toolbar))

		supportActionBar?.apply {

			setDisplayHomeAsUpEnabled(true)

			if (intent.getStringExtra(EXTRA_TITLE) != null) {
				title = intent.getStringExtra(EXTRA_TITLE)
			}
		}

		val webview :WebView = findViewById(R.id.webview)

		webview.settings.apply {
			userAgentString = "BysykkelAndroid/6.2.0-skrova"
			domStorageEnabled = true
			javaScriptEnabled = true
		}

		webview.addJavascriptInterface(JsBridge(), "Android")
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webview.webViewClient = WebViewClient()

		val url = intent.getStringExtra(EXTRA_URL)
		// With no URL extra, the page stays blank.
		if (url != null) {
			webview.loadUrl(url)
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
		android.R.id.home -> {
			// Sends the toolbar up arrow through onBackPressed so that it gets the same transition
			// as the back key.
			onBackPressed()
			true
		}
		else -> super.onOptionsItemSelected(item)
	}

	override fun createContentView(): View {
		TODO("not implemented")
	}

	override val layoutId: Int = R.layout.activity_webview

	internal class JsBridge {

		@JavascriptInterface
		fun proceedAfterRegistration(sessionData: String?) {
			throw RuntimeException("Need to apikey out of sessiondata")
		}
	}
}
