/*
 * Shows a full-screen dialog whose WebView loads a card-update payment page and listens for that
 * page's JavaScript callback through a bridge registered as "Android". When the page reports
 * success, the bridge gets a fresh user from the TripRepository, first turning allowCharges on if
 * it was off, stores that user in DataModelStore and dismisses. Any other status dismisses with a
 * failure toast. The outcome is kept in updateSucceeded, which survives recreation through the
 * saved state and is sent as a fragment result on every dismiss. Bridge calls are accepted only
 * while the page showing shares scheme, host and port with the URL first loaded.
 */
package no.talrebex.bysykkel.ui.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

import com.google.gson.Gson

import java.util.Locale

import javax.inject.Inject

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.PaymentFlowState
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.rx.DisposableUtils
import no.talrebex.bysykkel.util.withTypeAdapters

import timber.log.Timber

class PaymentCardUpdateFragment : DialogFragment() {

    @Inject lateinit var bysykkelService: TripRepository

    /**
     * Reported as the fragment result on dismiss; it stays false unless CardUpdateObserver.onNext
     * runs.
     */
    private var updateSucceeded = false
    /**
     * Reassigned with whatever DisposableUtils.add returns, so onStop disposes the latest
     * composite.
     */
    private var cardUpdateDisposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.injectPaymentCardUpdateFragment(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the dialog is created, so the dialog is built without a title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Colours the host activity's status bar, not the dialog window.
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.darkprimary)
        val root = inflater.inflate(R.layout.webview, container, false)
        webView = root.findViewById(R.id.webview)

        webView.settings.apply {
            userAgentString = "BysykkelAndroid/6.2.0-skrova"
            domStorageEnabled = true
            // JavaScript must be on for the page to call the "Android" bridge registered below.
            javaScriptEnabled = true
        }

        // Restores the outcome after recreation, so a success already reached is still reported
        // when the dialog is later dismissed.
        updateSucceeded = savedInstanceState?.getBoolean(ARG_IS_UPDATE_SUCCEEDED, false) ?: false

        webView.addJavascriptInterface(WebPaymentBridge(), "Android")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Records every page start so the bridge checks the origin of the page showing
                // now, not of the one first loaded.
                currentPageUrl = url
                super.onPageStarted(view, url, favicon)
            }
        }

        // With no URL argument nothing loads and paymentPageUri stays null, so isPaymentPageOrigin
        // returns false and every bridge call is ignored.
        arguments?.getString(KEY_CARD_UPDATE_PAYMENT_URL)?.let { url ->
            paymentPageUri = Uri.parse(url)
            webView.loadUrl(url)
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the page from reaching the bridge once the view is torn down.
        webView.removeJavascriptInterface("Android")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs on every dismiss, including when the user closes the dialog, so the listener always
        // gets a value, which is false unless an update succeeded.
        setFragmentResult("PaymentMethodWebUpdateRequest", bundleOf(
            "KEY_PAYMENT_METHOD_WEB_UPDATED" to updateSucceeded))
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            // Set in onResume because the dialog's window exists by then; this widens the dialog
            // to the full screen.
            attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ARG_IS_UPDATE_SUCCEEDED, updateSucceeded)
    }

    override fun onStop() {
        super.onStop()
        // Disposes pending user requests when the dialog stops, so their callbacks no longer reach
        // the fragment.
        DisposableUtils.dispose(cardUpdateDisposables)
    }

    inner class WebPaymentBridge {
        /**
         * The page calls this as Android.purchaseFlowCompleted(json) on a WebView background
         * thread. That is why the failure path posts to the view and the URL fields are volatile.
         */
        @JavascriptInterface
        fun purchaseFlowCompleted(jsonData: String) {
            // Ignores calls from any page that has navigated away from the payment origin.
            if (!isPaymentPageOrigin(currentPageUrl)) {
                return
            }
            val paymentObj =
                withTypeAdapters(Gson()).fromJson(jsonData, PaymentFlowState::class.java)
            val statusStr = paymentObj.paymentStatus?.lowercase(Locale.getDefault())

            // A missing status leaves statusStr null, and the nullable equals then returns false,
            // so it counts as a failure; "SUCCESS" passes after lowercasing.
            if (statusStr.equals("success")) {

                val currentUser = DataModelStore.getInstance().user

                val updateUserObservable =
                    if (currentUser != null && !currentUser.allowCharges) {
                        currentUser.allowCharges = true
                        bysykkelService.updateUser(currentUser)
                    } else {
                        bysykkelService.getCurrentUser()
                    }
                val disposable = updateUserObservable.subscribeWith(CardUpdateObserver(this@PaymentCardUpdateFragment, this))

                cardUpdateDisposables = DisposableUtils.add(cardUpdateDisposables, disposable)
            } else {
                //The payment card could not be added
                Timber.w("There was an error with adding the card")
                // Moves to the view's thread because this path shows a toast and dismisses the
                // dialog.
                webView.post { onCardAddFailed() }
            }
        }

        private fun onCardAddFailed() {
            updateSucceeded = false
            // context!! throws if the fragment is detached when this runs.
            showBridgeToast(context!!.getString(R.string.adding_card_failed))
            dismiss()
        }

        private inner class CardUpdateObserver(
            private val fragment: PaymentCardUpdateFragment,
            private val bridge: WebPaymentBridge) : DisposableObserver<User>()
        {
            override fun onNext(updatedUser: User) {
                // Stores the user and sets the flag before dismiss, so onDismiss reports true.
                DataModelStore.getInstance().setUser(updatedUser)
                fragment.updateSucceeded = true
                fragment.showSuccessToast(fragment.context?.getString(R.string.card_added) ?: "")
                fragment.dismiss()
            }

            override fun onError(e: Throwable) {
                Timber.w(e, "There was an error with adding the card")
                // Reuses the failure path: the flag is set to false, a failure toast shows and the
                // dialog is dismissed.
                bridge.onCardAddFailed()
            }

            override fun onComplete() = Unit
        }
    }

    private fun isPaymentPageOrigin(url: String?): Boolean {
        val expected = paymentPageUri ?: return false
        val actual = url?.let { Uri.parse(it) } ?: return false
        return expected.host != null &&
            expected.scheme.equals(actual.scheme, ignoreCase = true) &&
            expected.host.equals(actual.host, ignoreCase = true) &&
            expected.port == actual.port
    }

    private fun showBridgeToast(text: String) = displayToast(text)
    private fun showSuccessToast(text: String) = displayToast(text)
    /**
     * Both toast helpers end here, and nothing is shown when the fragment has no context.
     */
    private fun displayToast(text: String) {
        context?.let { cxt ->
            Toast.makeText(cxt, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Set in onCreateView; the bridge and onDestroyView use it, so neither may run before the view
     * exists.
     */
    private lateinit var webView: WebView

    @Volatile
    private var paymentPageUri: Uri? = null

    @Volatile
    private var currentPageUrl: String? = null

    companion object {

        private const val ARG_IS_UPDATE_SUCCEEDED = "arg_is_update_succeeded"

        private const val KEY_CARD_UPDATE_PAYMENT_URL = "key_card_update_payment_url"

        /**
         * A null payUrl is stored as is, which gives a dialog that loads nothing and ignores
         * bridge calls.
         */
        fun newInstance(payUrl: String?): PaymentCardUpdateFragment {
            val fragment = PaymentCardUpdateFragment()
            val args = Bundle()
            args.putString(KEY_CARD_UPDATE_PAYMENT_URL, payUrl)
            fragment.arguments = args
            return fragment
        }
    }
}
