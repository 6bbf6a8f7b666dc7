/*
 * Declares the screen operations available during the purchase onboarding flow. Its members cover
 * step navigation, the subscription and order summary, contact details, progress, error states,
 * permissions, links and leaving the flow. The discount and Milan ATM actions are passed as enums,
 * each of which includes an UNDEFINED value.
 */
package no.talrebex.bysykkel.ui.onboarding.purchase

import android.content.Context
import android.net.Uri
import no.talrebex.bysykkel.model.Subscription

interface BeforeYouProceedView {

    /**
     * Show welcome screen.
     */
    fun showWelcome()

    /**
     * The step title is selected by number.
     */
    fun showStepTitle(n: Int)

    /**
     * Show subscription step.
     */
    fun showSubscription(subscription: Subscription)

    fun hideEmailError()

    fun dismissDialog()

    /**
     * Show phone label.
     */
    fun showPhoneNumber(number: String)

    fun requestPermissions()

    fun showEmailError(message: String)

    fun setStep(step: Int)

    /**
     * The return type is non-null, so any implementation must be able to supply a Context whenever
     * this is called.
     */
    fun getContext(): Context

    /**
     * Show terms step.
     */
    fun showTerms()

    fun hideSubscriptionInfo()

    /**
     * The default for check lives here, so calls that omit it pass false; Kotlin does not let
     * overriding implementations declare their own default.
     */
    fun addOrderItem(icon: Int, item: String?, price: String, check: Boolean = false)

    fun showOrderNumber(number: String)

    fun showPriceText(price: String)

    fun showErrorText(message: String)

    fun showRetryButton()

    fun showProgress()

    fun hideProgress()

    fun showOrderSummary()

    fun hidePurchaseButton()

    fun startPurchase()

    fun showHelp()

    fun showSubscriptionInfo()

    fun showSelectedCard(card: String?)

    fun startLogin()

    fun showIcon(icon: Int)

    fun showReceipt()

    /**
     * Hide back button.
     */
    fun hideBackButton()

    /**
     * Show back button.
     */
    fun showBackButton()

    fun showSuccessIndicator()

    fun onLoginDone()

    fun showFailureIndicator()

    fun showConfirmation()

    /**
     * Show email label.
     */
    fun showEmail(email: String)

    /**
     * Clear form state.
     */
    fun clearForm()

    /**
     * Show something went wrong message.
     */
    fun showSomethingWrongMessage()

    fun showSomethingWrongActivity()

    fun showNetworkError()

    /**
     * Enable/disable submit button.
     */
    fun setSubmitEnabled(enabled: Boolean)

    /**
     * Check/uncheck agree switch.
     */
    fun setAgreeChecked(checked: Boolean)

    fun hideLoading()

    /**
     * Hide steps indicator.
     */
    fun hideSteps()

    /**
     * Show skip button.
     */
    fun showSkipButton()


    fun showStartPurchase()


    fun showDiscountAction(action: DiscountAction)

    /**
     * Shows message on toast
     */
    fun showToastText(message: String)

    fun setButtonEnabled(enabled: Boolean)

    fun setRefreshing(enabled: Boolean)

    fun setLoading(enabled: Boolean)
    fun setProgressVisible(enabled: Boolean)
    fun hideSkipButton()

    fun finishOnboarding()

    fun openSettings()

    /**
     * The message may be null and is shown together with a numeric code.
     */
    fun showMessageWithCode(message: String?, code: Int)

    /**
     * The URI may be null; requestCode is passed along with it so the result of the opened link
     * can be told apart.
     */
    fun openLink(uri: Uri?, requestCode: Int)

    fun showCancelDialog()


    fun showCancelledActivity()

    fun navigateBack()

    fun openPaymentFlow()

    /**
     * The language may be null and accompanies the field error message.
     */
    fun showFieldError(
        language: String?, message: String
    )

    /**
     * Takes a MilanAtmAction value: APPLY, REVOKE or UNDEFINED.
     */
    fun showMilanAtmAction(action: MilanAtmAction)
}
