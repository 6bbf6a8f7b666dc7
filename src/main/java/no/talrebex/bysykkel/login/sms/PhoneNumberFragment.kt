/*
 * Runs the phone-number step of onboarding by collecting a country code and number, handing them
 * to an injected PhoneNumberPresenter, and reacting to its SmsCodeView callbacks with loading
 * state, error snackbars or navigation to code entry. The presenter is injected in onAttach,
 * attached in onViewCreated, stopped in onStop and detached in onDestroyView. The boolean
 * "key_is_new_user" argument chooses between the existing-user flow and the product/gift card
 * flow. A country picker activity returns its choice through onActivityResult, and the chosen code
 * is saved across recreation.
 */
package no.talrebex.bysykkel.login.sms

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat

import com.google.android.material.snackbar.Snackbar

import javax.inject.Inject

import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.binding.OnboardingLoginBinding
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.browser.ActivityLifecycleTracker
import no.talrebex.bysykkel.ui.authentication.selectcountry.AuthenticationSelectCountryActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingCallbacks
import no.talrebex.bysykkel.util.ActivityNavigator
import no.talrebex.bysykkel.util.describeError

class PhoneNumberFragment : BaseFragment(), SmsCodeView {
    @Inject
    lateinit var presenter: PhoneNumberPresenter

    @Inject
    lateinit var analytics: Analytics

    /**
     * Set in onAttach only when the host implements OnboardingCallbacks; if it stays null,
     * openCodeEntry and openNewUserCode do nothing.
     */
    private var listener: OnboardingCallbacks? = null
    private var lifecycleTracker: ActivityLifecycleTracker? = null

    /**
     * Keeps the latest error snackbar so that typing, tapping the layout, submitting or pausing
     * can dismiss it.
     */
    private var snackbar: Snackbar? = null

    /**
     * Assigned in onCreateView; any access before that throws.
     */
    private lateinit var binding: OnboardingLoginBinding

    /**
     * Rejects only empty input, so "12" counts as valid here.
     */
    private fun isValidPhoneNumber(input: String): Boolean = input.isNotEmpty()

    private fun dismissSnackbar() {
        snackbar?.let {
            if (it.isShown) {
                it.dismiss()
            }
        }
    }


    /**
     * OK stores the typed system id in DataModelStore and restarts the app; Cancel only closes the
     * dialog.
     */
    private fun showCityPicker() {
        val input = EditText(context)
        input.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        input.setHint("city (system id)");
        input.setText(DataModelStore.instance.currentSystemId);
        AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle("Switch city. Currently set to: " + DataModelStore.instance.currentSystemId)
            .setView(input)
            .setPositiveButton("OK") { dialog, whichButton ->
                val value = input.text.toString()
                Toast.makeText(
                    context,
                    "Switching to city with systemid '" + value + "'",
                    Toast.LENGTH_SHORT
                ).show()
                // Stored before restartApp so that the logout, navigation and sync run against the
                // new system id.
                DataModelStore.instance.setCurrentSystemId(value)
                restartApp()
            }
            .setNegativeButton(
                "Cancel"
            ) { dialog, whichButton -> dialog.dismiss() }.create().show()
    }

    /**
     * Logs out, sends the user back to the onboarding auth screen, then forces a sync, in that
     * order.
     */
    private fun restartApp() {
        val activity = requireActivity()
        (activity.application as App).logout()
        ActivityNavigator.navigate(activity, OnboardingActivity.createAuthIntent(activity))
        (activity.application as App).forceSync()
    }

    private fun submitPhoneNumber() {
        dismissSnackbar()

        // Missing argument is treated as an existing user.
        val isNewUser = requireArguments().getBoolean("key_is_new_user", false)

        presenter.submitPhoneNumber(
            binding.countryCodeText.text.toString(),
            binding.phoneNumberInput.text.toString(),
            isNewUser
        )
    }

    /**
     * Called at setup and whenever the input becomes empty; hideLoading is what re-enables the
     * button.
     */
    fun disableSubmitButton() {
        binding.loadingActionButton.setEnabled(false)
    }

    override fun showCountryCode(countryCode: String) {
        binding.countryCodeText.setText(countryCode)
    }

    private fun openCountryPicker() {
        // Request code 1 is handled in onActivityResult
        startActivityForResult(
            Intent(activity, AuthenticationSelectCountryActivity::class.java),
            1,
            ActivityOptionsCompat.makeCustomAnimation(
                requireContext(),
                R.anim.slide_in_right,
                R.anim.slide_out_left
            ).toBundle()
        )
    }

    private fun showGiftCardInfo() {
        val arguments: Bundle = requireArguments()
        // The !! throws if no product was stored; only newInstanceForGiftCard stores one, and this
        // runs only when key_is_new_user is true.
        val product = arguments.getParcelable<Product>("key_product")!!
        val productName = product.name
        val giftCardCode = arguments.getString("key_gift_card_code")

        // The default gift card code "" shows the buy-product text, while a code such as "ABC"
        // shows the redeem-voucher text followed by the product name on a new line.
        if (giftCardCode.isNullOrEmpty()) {
            binding.productToPurchaseText.setText(getString(R.string.buy_product_name, productName))
        } else {
            binding.productToPurchaseText.setText(
                getString(R.string.redeem_a_voucher_code) + ":\n" +
                        productName
            )
        }
        binding.productToPurchaseText.setVisibility(View.VISIBLE)
    }

    private fun setupListeners() {
        // Trigger the "go" editor action on the phone number input
        binding.phoneNumberInput.onEditorAction(EditorInfo.IME_ACTION_GO)
        binding.loadingActionButton.setOnClickListener {
            // Repeats the non-empty check so a click while the field is empty submits nothing.
            if (binding.phoneNumberInput.text.length > 0) {
                submitPhoneNumber()
            }
        }
        binding.phoneNumberInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            // Every edit clears any error; an empty field disables submit, and non-empty text
            // re-enables it through hideLoading.
            override fun afterTextChanged(editable: Editable?) {
                dismissSnackbar()
                if (isValidPhoneNumber(binding.phoneNumberInput.text.toString())) {
                    hideLoading()
                } else {
                    disableSubmitButton()
                }
            }
        })
        binding.loginLayout.setOnClickListener {
            dismissSnackbar()
        }

        binding.btnDemoSystemSwitch.setOnClickListener {
            showCityPicker();
        }
        binding.countryCodeText.setOnClickListener {
            openCountryPicker()
        }
    }

    private fun showErrorSnackbar(error: String) {
        // Shown only while attached to an activity; otherwise the error is dropped and the
        // previous snackbar reference stays.
        activity?.let {
            snackbar =
                SnackbarHelper.show(it, error, R.drawable.error_icon, Snackbar.LENGTH_LONG)
        }
    }

    override fun showUnexpectedError(e: Throwable) {
        // Skipped when detached, because describeError needs a context.
        context?.let {
            showErrorSnackbar(e.describeError(it, R.string.error_generic))
        }
    }

    override fun showUnknownPhoneNumber() {
        showErrorSnackbar(getString(R.string.error_user_not_found))
    }

    override fun showPhoneInUse() {
        showErrorSnackbar(getString(R.string.error_number_in_use))
    }

    override fun showRateLimited(blockedTimeInMinutes: Int) {
        val errorStart = getString(R.string.error_phone_verification_limit_reached)
        // For 5 minutes the plural resource is chosen by the count 5 and formatted with "5", then
        // wrapped in the retry text and appended to the limit message with a trailing period.
        val minutes = (resources.getQuantityString(
            R.plurals.x_minutes,
            blockedTimeInMinutes, blockedTimeInMinutes.toString()
        ))
        val retryIn = (getString(R.string.retry_again_in_duration, minutes))

        showErrorSnackbar("$errorStart $retryIn.")
    }

    override fun showInvalidPhoneNumber() {
        showErrorSnackbar(getString(R.string.platform_error_invalid_phone_number))
    }

    override fun showErrorMessage(errorMsgResId: Int) {
        showErrorSnackbar(getString(errorMsgResId))
    }

    override fun openCodeEntry(countryCode: String, sentToNumber: String, transactionId: String?) {
        listener?.showVerificationCode(countryCode, sentToNumber, transactionId)
    }

    override fun openNewUserCode(countryCode: String, sentToNumber: String) {
        // The gift card !! holds for newInstanceForGiftCard, which always stores a string ("" by
        // default), but throws for a fragment made with newInstance.
        listener?.showVerificationCodeForProduct(
            countryCode,
            sentToNumber,
            requireArguments().getString("key_gift_card_code")!!,
            requireArguments().getParcelable<Product>("key_product")!!
        )
    }

    override fun showLoading() {
        binding.loadingActionButton.startLoading()
    }

    override fun hideLoading() {
        binding.loadingActionButton.setEnabled(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Reacts only to the country picker's request code 1 with RESULT_OK; a cancelled pick
        // keeps the current country.
        if (requestCode == 1 &&
            resultCode == Activity.RESULT_OK
        ) {
            // Null if the intent or extra is missing, and passed to the presenter as is.
            val countryCode = intent?.getStringExtra("countryCode")
            presenter.selectCountry(countryCode)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as OnboardingActivity).onboardingComponent.inject(this)
        listener = context as? OnboardingCallbacks
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fresh tracker per view, bound in onStart and unbound in onStop.
        lifecycleTracker = ActivityLifecycleTracker()
        binding = OnboardingLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Detached before super so the presenter stops calling into a view whose binding is going
        // away.
        presenter.detach()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Dismissed regardless of whether it is showing.
        snackbar?.dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guards the lateinit presenter so saving state before injection does not throw.
        if (::presenter.isInitialized) {
            outState.putString("KEY_COUNTRY_CODE", presenter.getCountryCode())
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleTracker?.bindCustomTabs(requireActivity())
        analytics.screenView("Open enter phone number screen")
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
        lifecycleTracker?.unbind(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached before any selectCountry call below so the presenter has a view to report to.
        presenter.attachView(this)
        val isNewUser = requireArguments().getBoolean("key_is_new_user", false)
        if (isNewUser) {
            showGiftCardInfo()
        }

        // A recreated fragment restores the saved code, which may be null; a fresh one uses the
        // presenter's default.
        savedInstanceState?.let {
            presenter.selectCountry(savedInstanceState.getString("KEY_COUNTRY_CODE"))
        } ?: presenter.selectCountry(presenter.getDefaultCountryCode())
        // Submit starts disabled because the number field starts empty.
        disableSubmitButton()
        binding.btnDemoSystemSwitch.setVisibility(View.GONE)
        binding.environmentIndicator.setVisibility(View.GONE)

        binding.phonePrivacyBlurb.showNotice(
            R.string.privacy_notice_we_use_your_number_because,
            requireActivity()
        )
        // Listeners are added last, after the initial country and button state are set.
        setupListeners()
    }


    companion object {
        /**
         * Creates a [PhoneNumberFragment] for an existing user
         */
        fun newInstance(): PhoneNumberFragment {
            val fragment: PhoneNumberFragment = PhoneNumberFragment()
            val args = Bundle()
            // Stores only the flag, so product and gift card code are absent for this flow.
            args.putBoolean("key_is_new_user", false)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates a [PhoneNumberFragment] for a new user getting [product],
         * optionally with a gift card code
         */
        fun newInstanceForGiftCard(product: Product, giftCardCode: String = ""): PhoneNumberFragment {
            val fragment: PhoneNumberFragment = PhoneNumberFragment()
            val args = Bundle()
            args.putBoolean("key_is_new_user", true)
            // Always stored, even when empty, which is what openNewUserCode's !! depends on.
            args.putString("key_gift_card_code", giftCardCode)
            args.putParcelable("key_product", product)

            fragment.arguments = args
            return fragment
        }
    }
}
