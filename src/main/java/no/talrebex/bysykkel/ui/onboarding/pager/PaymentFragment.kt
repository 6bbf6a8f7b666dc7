/*
 * Hosts a payment web page inside the onboarding flow and relays its outcome to a presenter. The
 * page URL arrives through the fragment arguments, and the fragment loads it into a
 * JavaScript-enabled WebView that exposes a bridge object. When the page calls the bridge, the
 * JSON result is passed to the injected presenter on the UI thread. The presenter reports back
 * through the PaymentView methods, which forward to the hosting activity's router. The presenter
 * is attached in onViewCreated, its subscriptions are disposed in onStop, and it is detached in
 * onDestroyView.
 */
package no.talrebex.bysykkel.ui.onboarding.pager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.content.ContextCompat
import javax.inject.Inject
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingRouter

class PaymentFragment : BaseFragment(), PaymentView {
    @Inject
    lateinit var presenter: PaymentPresenter

    /**
     * This is null when the host is not an OnboardingRouter, and again after onDetach; while it is
     * null, the error and progress callbacks do nothing.
     */
    private var listener: OnboardingRouter? = null

    private lateinit var webView: WebView

    companion object Factory {
        /**
         * A null url is stored as-is, and onViewCreated then loads no page.
         */
        fun newInstance(url: String?): PaymentFragment {
            return PaymentFragment().apply {
                arguments = Bundle().apply {
                    putString("key_purchase_payment_url", url)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnboardingRouter
        (requireActivity() as OnboardingActivity).onboardingComponent.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.primary)
        return inflater.inflate(R.layout.webview, container, false)
    }

    override fun onDestroyView() {
        // Detaching first means results arriving after the view is gone find no view to update.
        presenter.detachView()
        // The name must match the one registered in onViewCreated, or the old bridge stays
        // reachable from the page.
        webView.removeJavascriptInterface("Android")
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStop() {
        super.onStop()
        // Subscriptions are released on every stop, so a user refresh still running when the
        // screen stops is abandoned.
        presenter.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is attached before the page loads, so bridge results always have a view to
        // report to.
        presenter.attachView(this)

        webView = view.findViewById(R.id.webview)

        webView.settings.apply {
            userAgentString = "BysykkelAndroid/6.2.0-skrova"
            domStorageEnabled = true
            // JavaScript must be on for the page to call the injected bridge.
            javaScriptEnabled = true
        }

        // The page reaches the bridge as a global object named "Android".
        webView.addJavascriptInterface(JsBridge(), "Android")

        // A plain client keeps link navigation inside this WebView instead of handing it to an
        // external browser.
        webView.webViewClient = WebViewClient()

        // The key must match the one written by newInstance.
        val url = arguments?.getString("key_purchase_payment_url")
        if (url != null) {
            webView.loadUrl(url)
        }
    }

    override fun showErrorMessage(messageId: Int) {
        listener?.showError(getString(messageId))
    }

    override fun hideProgress() {
        // The presenter's "hide progress" is expressed to the router as showConsentScreen(false).
        listener?.showConsentScreen(false)
    }

    override fun showToast(messageId: Int) {
        context?.let {
            Toast.makeText(it, messageId, Toast.LENGTH_LONG).show()
        }
    }

    inner class JsBridge {
        @JavascriptInterface
        fun purchaseFlowCompleted(jsonData: String) {
            // Bridge methods are invoked on a WebView thread, not the main thread; posting moves
            // presenter and view work onto the UI thread.
            webView.post { presenter.handlePaymentResult(jsonData) }
        }
    }
}
