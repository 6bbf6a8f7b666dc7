/*
 * Runs the one-time code screen of onboarding. It reads the phone number and, for existing users,
 * an optional prefilled code from its arguments, lets the user type a code and hands it to the
 * injected presenter. The presenter answers through the OneTimeCodeView callbacks, which show an
 * error snackbar, toggle the submit button or route onward through the OnboardingRouter host.
 * Injection happens in onAttach, so presenter and analytics exist before onViewCreated attaches
 * the view; onStop dismisses the snackbar and stops the presenter, and onDestroyView releases it.
 * The new-user flag set by the factory decides both the analytics event and where
 * proceedToNextStep leads.
 */
package no.talrebex.bysykkel.login.code

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.binding.SmsCodeBinding as OneTimeCodeBinding
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingRouter
import no.talrebex.bysykkel.util.formatPhoneNumber

class OneTimeCodeFragment : BaseFragment(), OneTimeCodeView {

    /**
     * Both factories write the argument keys that onViewCreated, proceedToNextStep and submitCode
     * read back, so the key strings here and there must stay identical.
     */
    companion object Factory {
        fun createForNewUser(
            countryCode: String,
            sentToNumber: String,
            giftCardCode: String,
            product: Product
        ): OneTimeCodeFragment {
            val bundle =
                Bundle().apply {
                    // Only new users carry a product and gift card code, because proceedToNextStep
                    // needs them only on the new-user branch.
                    putBoolean("key_is_new_user", true)
                    putString("countryCode", countryCode)
                    putString("sentToNumber", sentToNumber)
                    putString("key_gift_card_code", giftCardCode)
                    putParcelable("key_product", product)
                }

            return OneTimeCodeFragment().apply { arguments = bundle }
        }

        fun createForExistingUser(countryCode: String, sentToNumber: String, code: String?): OneTimeCodeFragment {
            val bundle =
                Bundle().apply {
                    putBoolean("key_is_new_user", false)
                    putString("countryCode", countryCode)
                    putString("sentToNumber", sentToNumber)

                    // When code is null the key is left out, so onViewCreated reads null and
                    // leaves the input empty.
                    if (code != null) {
                        putString("code", code)
                    }
                }

            return OneTimeCodeFragment().apply { arguments = bundle }
        }
    }

    /**
     * Filled by the onboarding component in onAttach; using it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: OneTimeCodePresenter

    @Inject
    lateinit var analytics: Analytics

    /**
     * Stays null when the attached context is not an OnboardingRouter and is cleared in onDetach,
     * so proceedToNextStep then does nothing.
     */
    private var host: OnboardingRouter? = null
    /**
     * Last snackbar shown, kept so that an edit, a focus change or onStop can dismiss it.
     */
    private var snackbar: Snackbar? = null
    /**
     * Assigned in onCreateView, so it may only be read while the view exists.
     */
    private lateinit var binding: OneTimeCodeBinding

    /**
     * The activity is cast to OnboardingActivity to reach its component, so hosting this fragment
     * in any other activity throws ClassCastException here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity() as OnboardingActivity).onboardingComponent.inject(this)

        host = context as? OnboardingRouter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        OneTimeCodeBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root

    override fun onDestroyView() {
        // The presenter is released before super tears down the view, so it no longer holds this
        // fragment once the binding is gone.
        presenter.release()

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        host = null
    }

    override fun onStart() {
        super.onStart()

        analytics.screenView("Open one-time code screen")
    }

    override fun onStop() {
        super.onStop()

        // The snackbar is closed before the presenter stops, so no error from the last request
        // lingers on a stopped screen.
        dismissSnackbar()

        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is attached first so that presenter callbacks made during the rest of setup
        // reach this fragment.
        presenter.attachView(this)

        val countryCode = arguments?.getString("countryCode")
        val sentToNumber = arguments?.getString("sentToNumber")
        // Both values are required: the !! below throws NullPointerException if either argument is
        // missing, and both factories always set them.
        val sentToText =
            getString(
                R.string.sms_sent_to,
                formatPhoneNumber(view.context, countryCode!!, sentToNumber!!)
            )

        binding.codeSentToText.setText(sentToText)

        val code = arguments?.getString("code")
        if (code != null) {
            // The prefilled text is set before the watcher below is added, so it triggers no
            // watcher callback.
            binding.smsCodeInput.setText(code)
        }

        binding.smsCodeInput.onEditorAction(EditorInfo.IME_ACTION_GO)
        binding.smsCodeInput.requestFocus()
        // Moving focus into or out of the field hides any error snackbar.
        binding.smsCodeInput.setOnFocusChangeListener { view1, hasFocus -> onCodeFocusChanged(view1, hasFocus) }
        binding.smsCodeInput.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Every edit hides the current error and re-evaluates the button, so a
                    // corrected code can be sent at once.
                    dismissSnackbar()

                    updateSubmitState(editable.toString())
                }

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }
            }
        )

        // Syncs the button with any prefilled code, since that text was set before the watcher
        // existed.
        updateSubmitState(binding.smsCodeInput.text.toString())

        binding.actionButton.setOnClickListener { view1 -> onSubmitClicked(view1) }
    }

    private fun onCodeFocusChanged(view: View, hasFocus: Boolean) {
        dismissSnackbar()
    }

    override fun onSessionReady() {
        (activity?.application as? App)?.forceSync()
    }

    override fun onTokenReceived(token: String) {
        (activity?.application as? App)?.setPushToken(token)
    }

    /**
     * Does nothing when no host is attached; otherwise the keyboard is hidden first and the
     * new-user flag picks the restart path.
     */
    override fun proceedToNextStep() {
        host?.apply {
            hideKeyboard()

            arguments?.apply {
                if (getBoolean("key_is_new_user", false)) {
                    // A new user without a stored product throws NullPointerException here.
                    val product = getParcelable<Product>("key_product")!!
                    // A missing gift card code is passed on as an empty string, not null.
                    val giftCardCode = getString("key_gift_card_code") ?: ""

                    restartWithProduct(product, giftCardCode)
                } else {
                    restartAsExistingUser()
                }
            }
        }
    }

    override fun showNoConnection() {
        showSnackbar(getString(R.string.reachability_no_connection))
    }

    override fun showGenericError() {
        showSnackbar(getString(R.string.something_went_wrong_try_later))
    }

    override fun showCodeExpired() {
        showSnackbar(getString(R.string.platform_error_value_code_expired))
    }

    override fun showWrongCode() {
        showSnackbar(getString(R.string.error_login_wrong_sms_code))
    }

    override fun showVerificationError() {
        showSnackbar(getString(R.string.error_phone_verification_error))
    }

    /**
     * Called both by the presenter and by updateSubmitState, so the button state follows whichever
     * ran last.
     */
    override fun enableSubmitButton() {
        binding.actionButton.isEnabled = true
    }

    override fun showSubmitProgress() {
        binding.actionButton.startLoading()
    }

    override fun disableSubmit() {
        binding.actionButton.isEnabled = false
    }

    // A code needs at least four characters before it can be submitted.
    private fun updateSubmitState(code: String) {
        // For example, "123" has length 3 and disables the button, while "1234" enables it.
        when {
            code.length < 4 -> disableSubmit()
            else -> enableSubmitButton()
        }
    }

    private fun dismissSnackbar() {
        // Only a snackbar that is currently shown is dismissed; a null or already hidden one is
        // left alone.
        if (snackbar?.isShown == true) {
            snackbar?.dismiss()
        }
    }

    private fun onSubmitClicked(view: View) {
        submitCode()
    }

    private fun submitCode() {
        // requireArguments throws if no arguments were set, and a missing flag reads as false,
        // which is logged as an existing user.
        if (requireArguments().getBoolean("key_is_new_user")) {
            analytics.trackEvent("Login", "New user")
        } else {
            analytics.trackEvent("Login", "Existing user")
        }

        // The text is sent exactly as typed, with no trimming or format check beyond the length
        // rule above.
        presenter.enterCode(binding.smsCodeInput.text.toString())
    }

    private fun showSnackbar(message: String) {
        // When the fragment has no activity no snackbar is shown and the field keeps the previous
        // one.
        activity?.let { activity -> snackbar = SnackbarHelper.show(activity, message, R.drawable.error_icon, 0) }
    }
}
