/*
 * Shows the checkout screen that comes before a purchase during onboarding. It lists the order
 * lines, the card and payment provider, a discount code field, the auto-renewal option and a
 * partner block with Milan ATM card inputs. The fragment acts as a passive view for
 * BeforeYouProceedPresenter. Every click, checkbox change and text edit is forwarded to the
 * presenter, and the presenter updates the screen through the PurchaseView overrides. The
 * lifecycle sets the order of calls: onAttach injects, onViewCreated attaches the presenter, binds
 * views, hands the arguments to setupProduct and wires listeners, onStop disposes presenter
 * subscriptions, and onDestroyView detaches the presenter.
 */
package no.talrebex.bysykkel.ui.onboarding.purchase

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import javax.inject.Inject

import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.util.CompoundDrawableInput
import no.talrebex.bysykkel.util.DrawableAlignment
import no.talrebex.bysykkel.util.applyCompoundDrawables
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingRouter
import no.talrebex.bysykkel.ui.onboarding.products.BeforeYouProceedPresenter
import no.talrebex.bysykkel.support.SimpleTextWatcher
import no.talrebex.bysykkel.browser.CustomTabsConnector
import no.talrebex.bysykkel.browser.ActivityLifecycleTracker
import no.talrebex.bysykkel.browser.CustomTabFallback
import no.talrebex.bysykkel.support.dialog.milanatm.MilanAtmDialogFragment
import no.talrebex.bysykkel.base.BaseFragment

class BeforeYouProceedFragment : BaseFragment(), PurchaseView {

    /**
     * Injected in onAttach. It receives every user action from this screen and calls back into the
     * PurchaseView methods below.
     */
    @Inject lateinit var presenter: BeforeYouProceedPresenter
    @Inject lateinit var preferences: SharedPreferences
    /**
     * Used only by trackSubscription and logEvent. logEvent always files events under the
     * "Onboarding" category.
     */
    @Inject lateinit var analytics: Analytics

    /**
     * Set in onAttach only when the host context implements OnboardingRouter, otherwise null. It
     * is cleared in onDetach, so the navigation calls made through ?. do nothing when no router is
     * attached.
     */
    private var listener: OnboardingRouter? = null

    private var customTabsHelper: ActivityLifecycleTracker? = null

    /**
     * All lateinit views are assigned in bindViews. Reading any of them before onViewCreated has
     * run bindViews throws UninitializedPropertyAccessException, so presenter callbacks must not
     * reach these methods earlier.
     */
    private lateinit var tvUseDifferentCard: TextView
    private lateinit var progress: ProgressBar
    private lateinit var btnComplete: Button
    private lateinit var layoutError: ViewGroup
    private lateinit var tvErrorMessage: TextView
    private lateinit var paymentProviderInfo: TextView
    private lateinit var orderItemsContainer: ViewGroup

    // discount code
    private lateinit var discountCodeInputContainer: TextInputLayout
    private lateinit var discountCodeInput: TextInputEditText
    private lateinit var discountCodeActionButton: Button
    private lateinit var discountProgress: ProgressBar
    private lateinit var discountCodeAppliedIcon: ImageView

    // partner
    private lateinit var partnerEnabler: CheckBox
    private lateinit var partnerAdditionalInfo: ImageView

    // milan ATM
    private lateinit var milanAtmInputContainer: ViewGroup
    private lateinit var milanAtmCardIdInputContainer: TextInputLayout
    private lateinit var milanAtmCardIdInput: TextInputEditText
    private lateinit var milanAtmCardSerialInputContainer: TextInputLayout
    private lateinit var milanAtmCardSerialInput: TextInputEditText
    private lateinit var milanAtmFiscalCodeInputContainer: TextInputLayout
    private lateinit var milanAtmFiscalCodeInput: TextInputEditText
    private lateinit var milanAtmActionButton: Button
    private lateinit var milanAtmActionProgress: ProgressBar

    private lateinit var tvToolbarTitle: TextView
    private lateinit var layoutCustomToolbar: ViewGroup

    private lateinit var cbAutomaticRenewal: CheckBox
    private lateinit var autoRenewalDescription: TextView
    private lateinit var autoRenewalReadMore: TextView

    private lateinit var cardInfoContainer: ViewGroup
    private lateinit var cardLogo: ImageView
    private lateinit var tvCardInfo: TextView

    /**
     * Parses the string into a Uri and opens it through ActivityLifecycleTracker, using an intent
     * built by CustomTabsConnector. The fallback title is wrapped in CustomTabFallback.
     * requireActivity throws if the fragment is not attached.
     */
    override fun openCustomTab(url: String, fallbackTitle: String) {
        val activity = requireActivity()
        val parsedUri = Uri.parse(url)
        ActivityLifecycleTracker.openCustomTab(activity, CustomTabsConnector.createIntent(requireContext()), parsedUri, CustomTabFallback(fallbackTitle))
    }

    /**
     * Creates a new dialog instance on every call and shows it under a fixed tag in the fragment
     * manager.
     */
    override fun showMilanAtmDialog() {
        MilanAtmDialogFragment()
                .show(requireFragmentManager(), "MILAN_ATM_DIALOG_FRAGMENT_TAG")
    }

    /**
     * msg is a string resource id shown as helper text under the fiscal code field. resolveString
     * maps 0 to an empty string, so passing 0 clears the message. The same rule applies to the
     * serial and card id setters.
     */
    override fun setMilanAtmFiscalCodeError(msg: Int) {
        milanAtmFiscalCodeInputContainer.helperText = resolveString(msg)
    }

    override fun setMilanAtmSerialError(msg: Int) {
        milanAtmCardSerialInputContainer.helperText = resolveString(msg)
    }

    override fun setMilanAtmCardIdError(msg: Int) {
        milanAtmCardIdInputContainer.helperText = resolveString(msg)
    }

    override fun trackSubscription(subscription: Subscription) {
        analytics.purchase(subscription)
    }

    @SuppressLint("SetTextI18n")
    override fun showAutoRenewal() {
        autoRenewalDescription.visibility = TextView.VISIBLE
        // The renewal text is built from two resources joined by a single space, which is why the
        // lint warning is suppressed above.
        val description = "${getString(R.string.subscription_renewal_scheduled_after_activation)} ${getString(R.string.purchase_edit_anytime)}"
        autoRenewalDescription.text = description
        autoRenewalReadMore.visibility = TextView.VISIBLE
    }

    /**
     * Uses GONE so the description and the read-more link take no layout space while hidden.
     */
    override fun hideAutoRenewal() {
        autoRenewalDescription.visibility = TextView.GONE
        autoRenewalReadMore.visibility = TextView.GONE
    }

    override fun setAutoRenewalChecked(isChecked: Boolean) {
        cbAutomaticRenewal.isChecked = isChecked
    }

    override fun showAutoRenewalCheckbox() {
        cbAutomaticRenewal.visibility = CheckBox.VISIBLE
    }

    override fun hideAutoRenewalCheckbox() {
        cbAutomaticRenewal.visibility = CheckBox.GONE
    }

    override fun setCompleteText(text: String) {
        btnComplete.text = text
    }

    override fun logEvent(event: String) {
        analytics.trackEvent("Onboarding", event)
    }

    override fun openWebPage(url: String) {
        listener?.openWebPage(url)
    }

    override fun showCardInfo(cardInfo: String) {
        tvCardInfo.visibility = TextView.VISIBLE
        tvCardInfo.text = cardInfo
    }

    override fun clearOrderItems() {
        orderItemsContainer.removeAllViews()
    }

    /**
     * Returns without showing anything when the fragment is detached. Buy calls payWithOneClick.
     * Cancel calls enableCompleteButton before dismissing, so the complete button comes back after
     * the user declines.
     */
    override fun showConfirmPurchaseDialog(confirmPurchaseMessage: String) {
        context ?: return

        AlertDialog.Builder(requireContext())
                .setMessage(confirmPurchaseMessage)
                .setPositiveButton(getString(R.string.buy)) { _, _ -> presenter.payWithOneClick() }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    enableCompleteButton()
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * A bias of 0.5 centres the card info container between its constraints, and a bias of 1
     * pushes it to the end. The params are assigned back because changing the object alone does
     * not request a new layout.
     */
    override fun setCardInfoBias(biased: Boolean) {
        val layoutParams = cardInfoContainer.layoutParams as ConstraintLayout.LayoutParams

        if (biased) layoutParams.horizontalBias = 0.5f else layoutParams.horizontalBias = 1f

        cardInfoContainer.layoutParams = layoutParams
    }

    override fun setPartnerChecked(isChecked: Boolean) {
        partnerEnabler.isChecked = isChecked
    }

    /**
     * The partner checkbox is enabled or disabled together with the three text inputs. The Milan
     * ATM action button is controlled separately through setMilanAtmActionEnabled.
     */
    override fun setMilanAtmInputsEnabled(enabled: Boolean) {
        partnerEnabler.isEnabled = enabled
        milanAtmCardIdInput.isEnabled = enabled
        milanAtmCardSerialInput.isEnabled = enabled
        milanAtmFiscalCodeInput.isEnabled = enabled
    }

    /**
     * The outer block and each input container get the same visibility. GONE removes them from the
     * layout instead of leaving a blank gap.
     */
    override fun setMilanAtmVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        milanAtmInputContainer.visibility = visibility
        milanAtmCardIdInputContainer.visibility = visibility
        milanAtmCardSerialInputContainer.visibility = visibility
        milanAtmFiscalCodeInputContainer.visibility = visibility
    }

    /**
     * Works like openCustomTab, but takes an already parsed Uri and gives the fallback title as a
     * string resource id.
     */
    override fun openUri(uri: Uri, fallbackTitle: Int) {
        val activity = requireActivity()
        ActivityLifecycleTracker.openCustomTab(activity, CustomTabsConnector.createIntent(requireContext()), uri,
                CustomTabFallback(getString(fallbackTitle)))
    }

    override fun showDiscountApplied() {
        discountCodeAppliedIcon.visibility = View.VISIBLE
    }

    override fun setDiscountCode(discountCode: String) {
        discountCodeInput.setText(discountCode)
    }

    /**
     * APPLY and REVOKE show the button with the matching label. Any other value hides it with
     * GONE, while hideDiscountButton uses INVISIBLE and keeps its space.
     */
    override fun setDiscountActionType(actionType: DiscountAction) {
        when (actionType) {
            DiscountAction.APPLY -> {
                discountCodeActionButton.setText(R.string.discount_apply)
                discountCodeActionButton.visibility = Button.VISIBLE
            }
            DiscountAction.REVOKE -> {
                discountCodeActionButton.setText(R.string.remove)
                discountCodeActionButton.visibility = Button.VISIBLE
            }
            else -> discountCodeActionButton.visibility = Button.GONE
        }
    }

    /**
     * The button is made visible for every value. For values other than APPLY or REVOKE it keeps
     * its current text, and while detached the text is not updated.
     */
    override fun setMilanAtmActionType(milanAtmActionType: MilanAtmAction) {
        milanAtmActionButton.visibility = Button.VISIBLE
        when (milanAtmActionType) {
            MilanAtmAction.APPLY -> context?.let { milanAtmActionButton.text = it.getString(R.string.discount_apply) }
            MilanAtmAction.REVOKE -> context?.let { milanAtmActionButton.text = it.getString(R.string.remove) }
            else -> {}
        }
    }

    override fun setPartnerEnablerText(enablerText: String) {
        partnerEnabler.text = enablerText
    }

    /**
     * Inflates one order row without attaching it, so it gets layout params for the container,
     * then appends it at the end. Each call adds another row, so the presenter must call
     * clearOrderItems before rebuilding the list to avoid duplicates.
     */
    override fun addOrderItem(icon: Int, orderItemText: String, orderItemPrice: String, isStrikeThrough: Boolean) {
        val view: View = layoutInflater
                .inflate(R.layout.subscription_order_item_layout, orderItemsContainer, false)

        val description: TextView = view.findViewById(R.id.subscription_order_line_description)
        val priceTextView: TextView = view.findViewById(R.id.subscription_order_line_price)
        description.text = orderItemText

        // The icon is tinted with icon_on_primary and placed at the start of the description. If
        // there is no context or the drawable resolves to null, the row is shown without an icon.
        context?.let {
            ContextCompat.getDrawable(it, icon)?.run {
                val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.icon_on_primary))
                CompoundDrawableInput(
                        drawable = this,
                        size = null,
                        tint = colorStateList,
                        alignment = DrawableAlignment.START)
            }?.also {
                description.applyCompoundDrawables(it)
            }
        }

        priceTextView.text = orderItemPrice
        // Strike-through is only ever added here and never cleared. Each row is freshly inflated,
        // so a row without the flag shows plain text.
        applyStrikeThrough(isStrikeThrough, priceTextView)

        orderItemsContainer.addView(view)
    }

    override fun stopLoading() {
        hideProgress()
    }

    override fun startLoading() {
        showProgress()
    }

    override fun showRedeemSuccessScreen() {
        listener?.onPurchaseApproved()
    }

    /**
     * Adds an underline to the existing paint flags so the text looks like a link. Setting the
     * click listener again on a later call replaces the previous one.
     */
    override fun showUseDifferentCard() {
        tvUseDifferentCard.visibility = TextView.VISIBLE
        tvUseDifferentCard.paintFlags = tvUseDifferentCard.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvUseDifferentCard.setOnClickListener { presenter.useDifferentCard() }
    }

    override fun hideUseDifferentCard() {
        tvUseDifferentCard.visibility = TextView.GONE
    }

    /**
     * Hides the button with GONE and also turns off enabled and clickable, so it cannot fire while
     * hidden. enableCompleteButton reverses all three.
     */
    override fun disableCompleteButton() {
        btnComplete.visibility = Button.GONE
        btnComplete.isEnabled = false
        btnComplete.isClickable = false
    }

    override fun enableCompleteButton() {
        btnComplete.visibility = Button.VISIBLE
        btnComplete.isEnabled = true
        btnComplete.isClickable = true
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showDiscountProgress() {
        discountProgress.visibility = View.VISIBLE
    }

    override fun hideDiscountProgress() {
        discountProgress.visibility = View.GONE
    }

    override fun showMilanAtmProgress() {
        milanAtmActionProgress.visibility = View.VISIBLE
    }

    override fun hideMilanAtmProgress() {
        milanAtmActionProgress.visibility = View.GONE
    }

    override fun showGenericError() {
        // The toast is skipped without a context.
        context?.let { Toast.makeText(it, R.string.error_generic, Toast.LENGTH_SHORT).show() }
    }

    /**
     * The error stays visible until hideError is called. Each call overwrites the previous
     * message.
     */
    override fun showError(errorMessage: String) {
        layoutError.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
    }

    override fun hideError() {
        layoutError.visibility = View.GONE
    }

    override fun showOrderItems() {
        orderItemsContainer.visibility = View.VISIBLE
    }

    override fun hideOrderItems() {
        orderItemsContainer.visibility = View.GONE
    }

    override fun showDiscountInput() {
        discountCodeInputContainer.visibility = TextInputLayout.VISIBLE
    }

    override fun hideDiscountInput() {
        discountCodeInputContainer.visibility = TextInputLayout.GONE
    }

    override fun enableDiscountButton() {
        discountCodeActionButton.isEnabled = true
    }

    override fun disableDiscountButton() {
        discountCodeActionButton.isEnabled = false
    }

    override fun enableDiscountInput() {
        discountCodeInput.isEnabled = true
    }

    override fun disableDiscountInput() {
        discountCodeInput.isEnabled = false
    }

    /**
     * INVISIBLE keeps the button's space, so the discount row does not shift when it is hidden.
     */
    override fun hideDiscountButton() {
        discountCodeActionButton.visibility = Button.INVISIBLE
    }

    override fun hideDiscountApplied() {
        discountCodeAppliedIcon.visibility = ImageView.GONE
    }

    override fun showPartnerOption() {
        partnerEnabler.visibility = CheckBox.VISIBLE
        partnerAdditionalInfo.visibility = CheckBox.VISIBLE
    }

    override fun setMilanAtmActionEnabled(enabled: Boolean) {
        milanAtmActionButton.isEnabled = enabled
    }

    override fun hideMilanAtmAction() {
        milanAtmActionButton.visibility = Button.INVISIBLE
    }

    override fun hidePartnerOption() {
        partnerEnabler.visibility = CheckBox.GONE
        partnerAdditionalInfo.visibility = CheckBox.GONE
    }

    /**
     * An icon value of 0 means no icon. Otherwise the drawable is tinted with
     * icon_inactive_on_primary and placed at the end of the text. Tapping the text calls
     * presenter.openStripeWebsite.
     */
    override fun showPaymentProvider(text: String, icon: Int) {
        paymentProviderInfo.visibility = TextView.VISIBLE

        if (icon!=0) context?.let {
            ContextCompat.getDrawable(it, icon)?.run {
                val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.icon_inactive_on_primary))
                CompoundDrawableInput(
                        drawable = this,
                        size = null,
                        tint = colorStateList,
                        alignment = DrawableAlignment.END)
            }?.also {
                paymentProviderInfo.applyCompoundDrawables(it)
            }
        }

        paymentProviderInfo.text = text
        paymentProviderInfo.setOnClickListener { presenter.openStripeWebsite() }
    }

    override fun hidePaymentProvider() {
        // INVISIBLE keeps the space so the layout below does not move.
        paymentProviderInfo.visibility = TextView.INVISIBLE
    }

    override fun hideCardInfo() {
        tvCardInfo.visibility = TextView.GONE
    }

    override fun hideCardLogo() {
        cardLogo.visibility = TextView.GONE
    }

    /**
     * Injection runs here, before onViewCreated uses the presenter. The host must be an
     * OnboardingActivity, or the cast throws ClassCastException. The router is taken from the same
     * context with a safe cast.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as OnboardingActivity).onboardingComponent.inject(this)
        listener = context as? OnboardingRouter
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The status bar is recoloured each time the view is created. This is skipped when the
        // fragment has no activity.
        val window = activity?.window

        window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.darkprimary)
        return inflater.inflate(R.layout.fragment_onboarding_before_you_proceed, container, false)
    }

    override fun onStart() {
        super.onStart()
        customTabsHelper?.bindCustomTabs(requireActivity())
    }

    override fun onStop() {
        super.onStop()

        // The presenter is told to dispose its subscriptions on every stop, not only when the view
        // is destroyed.
        presenter.disposeSubscriptions()
        customTabsHelper?.unbind(requireActivity())
    }

    override fun onDestroyView() {
        // Detaches the presenter before the base class tears the view down, while the bound views
        // still exist.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // attachView runs before bindViews. Any view method the presenter calls synchronously
        // during attachView would hit an unassigned lateinit field.
        presenter.attachView(this)

        bindViews(view)

        tvToolbarTitle.text = getString(R.string.onboarding_before_you_proceed)
        tvToolbarTitle.visibility = TextView.VISIBLE

        // Without arguments, setupProduct is never called. When arguments exist, key_product is
        // required and the !! throws if it is missing. The gift card code is null when newInstance
        // skipped an empty code, and a missing new-user flag reads as false.
        arguments?.let {
            val giftCardCode: String? = it.getString("key_gift_card_code")
            val product: Product = it.getParcelable("key_product")!!
            val isNewUser: Boolean = it.getBoolean("key_is_new_user")

            presenter.setupProduct(product = product, giftCardCode = giftCardCode, isNewUser = isNewUser)
        }

        // These listeners are installed after setupProduct. Checkbox or text changes the presenter
        // makes synchronously inside setupProduct are therefore not reported back, but later
        // programmatic changes such as setAutoRenewalChecked or setDiscountCode are.
        cbAutomaticRenewal.setOnCheckedChangeListener { _, isChecked -> presenter.setAutoRenew(isChecked) }
        autoRenewalReadMore.paintFlags = autoRenewalReadMore.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        autoRenewalReadMore.setOnClickListener { presenter.openTermsOfPurchase() }

        btnComplete.setOnClickListener { presenter.proceedToPurchase() }

        // discount code
        discountCodeInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.setDiscountCode(s?.toString() ?: "")
            }
        })
        discountCodeActionButton.setOnClickListener { presenter.applyOrRevokeDiscount() }

        // partner
        partnerEnabler.setOnCheckedChangeListener { _, isChecked -> presenter.updateMilanAtmState(isChecked) }
        partnerAdditionalInfo.setOnClickListener { presenter.onPartnerSelected() }

        // milan ATM
        milanAtmCardIdInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.setMilanAtmId(s?.toString() ?: "")
            }
        })

        milanAtmCardSerialInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.setMilanAtmSerial(s?.toString() ?: "")
            }
        })

        milanAtmFiscalCodeInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.setMilanAtmFiscalCode(s?.toString() ?: "")
            }
        })

        milanAtmActionButton.setOnClickListener { presenter.applyOrRevokeMilanAtm() }

    }

    /**
     * Looks up each view once and stores it in the lateinit fields. This must run before any
     * PurchaseView method touches a view.
     */
    private fun bindViews(view: View) {
        layoutCustomToolbar = view.findViewById(R.id.layout_custom_toolbar)
        tvToolbarTitle = view.findViewById(R.id.tv_custom_toolbar_title)
        cbAutomaticRenewal = view.findViewById(R.id.cb_automatic_renewal)
        autoRenewalDescription = view.findViewById(R.id.automatic_renewal_description)
        autoRenewalReadMore = view.findViewById(R.id.automatic_renewal_read_more)
        cardInfoContainer = view.findViewById(R.id.card_info_container)
        cardLogo = view.findViewById(R.id.card_logo)
        tvCardInfo = view.findViewById(R.id.tv_card_info)
        tvUseDifferentCard = view.findViewById(R.id.tv_use_different_card)
        progress = view.findViewById(R.id.before_you_proceed_progress)
        btnComplete = view.findViewById(R.id.btn_buy_or_proceed)
        layoutError = view.findViewById(R.id.layout_error)
        tvErrorMessage = view.findViewById(R.id.tv_error_message)
        paymentProviderInfo = view.findViewById(R.id.payment_provider_text)
        orderItemsContainer = view.findViewById(R.id.order_items)

        // discount
        discountCodeInputContainer = view.findViewById(R.id.discount_code_input_container)
        discountCodeInput = view.findViewById(R.id.discount_code_input)
        discountCodeActionButton = view.findViewById(R.id.discount_code_action_btn)
        discountProgress = view.findViewById(R.id.apply_discount_progress)
        discountCodeAppliedIcon = view.findViewById(R.id.discount_code_applied_icon)

        // partner
        partnerEnabler = view.findViewById(R.id.partner_input_enabler)
        partnerAdditionalInfo = view.findViewById(R.id.partner_additional_info)

        // milan ATM
        milanAtmInputContainer = view.findViewById(R.id.milan_atm_input_block)
        milanAtmCardIdInputContainer = view.findViewById(R.id.milan_atm_id_number_input_container)
        milanAtmCardIdInput = view.findViewById(R.id.milan_atm_id_number_input)
        milanAtmCardSerialInputContainer = view.findViewById(R.id.milan_atm_serial_number_input_container)
        milanAtmCardSerialInput = view.findViewById(R.id.milan_atm_serial_number_input)
        milanAtmFiscalCodeInputContainer = view.findViewById(R.id.milan_atm_fiscal_code_input_container)
        milanAtmFiscalCodeInput = view.findViewById(R.id.milan_atm_fiscal_code_input)
        milanAtmActionButton = view.findViewById(R.id.milan_atm_action_btn)
        milanAtmActionProgress = view.findViewById(R.id.apply_milan_atm_progress)
    }

    /**
     * Only adds the flag. Passing false leaves any strike-through already present on the view.
     */
    private fun applyStrikeThrough(apply: Boolean, view: TextView) {
        if (apply) {
            view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    /**
     * Returns an empty string when the fragment is detached or the id is 0, so callers can use 0
     * to clear text.
     */
    private fun resolveString(resStr: Int): String {
        return if (context != null && resStr != 0) context!!.getString(resStr) else ""
    }

    companion object {

        /**
         * Packs the screen's inputs into the arguments that onViewCreated reads back. An empty
         * gift card code is not stored, so the fragment later reads it as null.
         */
        fun newInstance(product: Product, giftCardCode: String, isNewUser: Boolean): BeforeYouProceedFragment {
            val args = Bundle()
            args.putParcelable("key_product", product)
            if (!TextUtils.isEmpty(giftCardCode)) {
                args.putString("key_gift_card_code", giftCardCode)
            }
            args.putBoolean("key_is_new_user", isNewUser)

            val fragment = BeforeYouProceedFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
