/*
 * Runs the onboarding purchase screen for one product. Given a product, an optional value code and
 * a first-purchase flag, it either prepares a value-code redemption or places a subscription
 * order. It then draws the price, discounts, stored card, payment provider and renewal options on
 * the attached view. User actions such as a discount code, the Milan ATM partner discount, buying,
 * one-click payment or using a different card call TripRepository Rx streams, and each Disposable
 * is gathered into a CompositeDisposable that disposeSubscriptions clears. The callbacks update
 * shared fields (subscriptionOrder, discount, the action enums and flags), and the refresh methods
 * read them back to redraw the screen. setupProduct must run before anything that reads the
 * lateinit product, and since view may be null at any time, callbacks that arrive after detach
 * change state without drawing.
 */
package no.talrebex.bysykkel.ui.onboarding.purchase

import io.reactivex.MaybeObserver
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.util.Locale
import java.util.regex.Pattern
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.ApplyPartnerDiscountServerError
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.ChargeCompleted
import no.talrebex.bysykkel.model.ChargeCompletedSubscription
import no.talrebex.bysykkel.model.CheckoutSession
import no.talrebex.bysykkel.model.ConfirmationSessionStripe
import no.talrebex.bysykkel.model.Discount
import no.talrebex.bysykkel.model.DiscountCodeServerError
import no.talrebex.bysykkel.model.DiscountType
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.PartnerDiscountInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewalOptMethod
import no.talrebex.bysykkel.model.SignupConsent
import no.talrebex.bysykkel.model.SubscriptionOrder
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.browser.LegalLinks
import no.talrebex.bysykkel.ui.onboarding.products.BeforeYouProceedPresenter
import no.talrebex.bysykkel.util.CurrencyFormatter
import no.talrebex.bysykkel.util.describeError
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber

/**
 * Callbacks run on whatever scheduler the repository streams emit on, because no observeOn is
 * applied here.
 */
class PurchasePresenter(private val bysykkelService: TripRepository) :
    BeforeYouProceedPresenter {
    /**
     * Set by attachView and cleared by detachView; every use is null-safe, so calls made while
     * detached draw nothing.
     */
    private var view: PurchaseView? = null
    /**
     * A var because DisposableUtils.add may hand back a different CompositeDisposable that
     * replaces this one.
     */
    private var disposables = CompositeDisposable()
    /**
     * Assigned only in setupProduct; reading it earlier, as payablePrice or updatePartnerState do,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var product: Product
    /**
     * A non-empty value selects the redeem path in setupProduct and proceedToPurchase, ahead of
     * every purchase branch.
     */
    private var valueCode: String? = null
    /**
     * Copied into SignupConsent when checkout, charge or redeem starts; given its default by
     * updateRenewalFromOption and changed later by setAutoRenew.
     */
    private var autoRenew: Boolean = false

    /**
     * When true, proceedToPurchase always goes to web checkout, even if a card is stored.
     */
    private var firstPurchase: Boolean = true
    /**
     * Null until createPurchaseOrder succeeds, and replaced when a Milan ATM discount is applied;
     * while it is null, the discount, partner and charge actions send no request.
     */
    private var subscriptionOrder: SubscriptionOrder? = null
    /**
     * The discount currently on the order; it drives payablePrice and the discount line of the
     * order summary.
     */
    private var discount: Discount? = null

    /**
     * True after a discount was applied at the user's request; while it is set,
     * updateDiscountState leaves the discount input as the apply flow left it.
     */
    private var discountFromServer = false
    private var discountOn = false
    /**
     * Set true before the order is placed, which makes isRenewalAllowed true regardless of the
     * product.
     */
    private var purchasing = false
    /**
     * Mirrors the partner checkbox and decides whether the Milan ATM inputs are visible.
     */
    private var milanAtmApplied = false

    /**
     * Raw Milan ATM inputs; each must match its pattern in the companion object before a request
     * is built from them.
     */
    private var milanAtmId: String? = null
    private var milanAtmSerial: String? = null
    private var milanAtmFiscalCode: String? = null

    /**
     * The text last typed; a blank value keeps the discount button disabled.
     */
    private var discountCode: String = ""
    /**
     * What the discount button does next; it stays UNDEFINED until updateDiscountState assigns it,
     * and while UNDEFINED applyOrRevokeDiscount does nothing.
     */
    private var discountAction: DiscountAction = DiscountAction.UNDEFINED
    /**
     * Assigned by updatePartnerState only while it is UNDEFINED, so the apply and revoke callbacks
     * keep control of it afterwards.
     */
    private var milanAtmAction: MilanAtmAction = MilanAtmAction.UNDEFINED

    /**
     * For example, a price of 299 with a discountedCost of 199 gives 199; with no discount it
     * gives 299.
     */
    private val payablePrice
        get() = discount?.discountedCost ?: product.price

    /**
     * Read from the singleton on each access, so a change there shows up on the next redraw.
     */
    private val paymentProvider
        get() = DataModelStore.getInstance().paymentProvider

    /**
     * Falls back to a fixed English text when there is no view or context to resolve the resource.
     */
    private val genericErrorMessage: String
        get() = view?.getContext()?.getString(R.string.something_went_wrong_try_later)
            ?: "Oops! Something went wrong with discount."

    override fun attachView(view: PurchaseView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    /**
     * Disposes every in-flight request; their callbacks will not arrive afterwards.
     */
    override fun disposeSubscriptions() {
        DisposableUtils.dispose(disposables)
    }

    /**
     * Changes only the renewal label, not the checkbox, and affects the consent built at the next
     * checkout or charge.
     */
    override fun setAutoRenew(autoRenew: Boolean) {
        this.autoRenew = autoRenew
        setRenewalVisible(autoRenew)
    }

    /**
     * Each Milan ATM setter revalidates all three fields, so error markers and the submit button
     * update as the user types.
     */
    override fun setMilanAtmId(milanAtmId: String) {
        this.milanAtmId = milanAtmId
        updateMilanAtmSubmit()
    }

    override fun setMilanAtmSerial(milanAtmSerial: String) {
        this.milanAtmSerial = milanAtmSerial
        updateMilanAtmSubmit()
    }

    override fun setMilanAtmFiscalCode(milanAtmFiscalCode: String) {
        // Uppercased before validation because the fiscal-code pattern accepts only A–Z and
        // digits; "ab12…" is stored as "AB12…".
        this.milanAtmFiscalCode = milanAtmFiscalCode.uppercase(Locale.getDefault())
        updateMilanAtmSubmit()
    }

    /**
     * A code made only of spaces counts as blank and keeps the button disabled.
     */
    override fun setDiscountCode(discountCode: String) {
        this.discountCode = discountCode
        if (discountCode.isBlank()) {
            view?.disableDiscountButton()
        } else {
            view?.enableDiscountButton()
        }
    }

    /**
     * Goes to web checkout instead of charging the stored card; checkoutExistingOrder sends
     * nothing when there is no order id.
     */
    override fun useDifferentCard() {
        prepareForPurchase()
        view?.logEvent("Use different card")
        checkoutExistingOrder(createSignupConsent())
    }

    /**
     * A false SessionState.isLoggedIn is treated as having no connection; APPLY validates the
     * inputs first, REVOKE needs an order, and UNDEFINED is ignored.
     */
    override fun applyOrRevokeMilanAtm() {
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Cannot apply or revoke Milan ATM discount.")
            showNoConnectionError()
            return
        }
        when (milanAtmAction) {
            MilanAtmAction.APPLY -> submitMilanAtmInput()
            MilanAtmAction.REVOKE -> {
                subscriptionOrder?.let { revokeMilanAtmDiscount(it.orderId) }
            }
            else -> {}
        }
    }

    /**
     * The branches are checked in order: a value code wins, then a first purchase, then whether a
     * card is stored. A returning user with a card only sees a confirmation dialog with the
     * formatted payablePrice, and no request is sent here.
     */
    override fun proceedToPurchase() {
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Cannot proceed.")
            showNoConnectionError()
            return
        }

        // Taken once from the current autoRenew, so each branch sends the same renewal choice.
        val consent: SignupConsent = createSignupConsent()
        when {
            hasValueCode() -> {
                prepareForRedeem()
                redeemValueCodeExistingUser(consent)
            }

            firstPurchase -> {
                prepareForPurchase()
                checkoutExistingOrder(consent)
            }

            else -> {
                val user = DataModelStore.getInstance().user

                // A returning user without a stored payment method, or with no stored user, is
                // sent to web checkout the same way as a first purchase.
                if (user == null || !user.hasPaymentMethod()) {
                    prepareForPurchase()
                    checkoutExistingOrder(consent)
                } else {
                    val purchaseConfirmation = buildConfirmationText(
                        priceText = CurrencyFormatter.formatPrice(payablePrice)
                    )
                    view?.showConfirmPurchaseDialog(purchaseConfirmation)
                }
            }
        }
    }

    /**
     * Does nothing when LegalLinks has no terms URI.
     */
    override fun openTermsOfPurchase() {
        val uri = LegalLinks.getTermsOfPurchaseUri()
        if (uri != null) {
            view?.openUri(uri, R.string.terms_of_purchase)
        }
    }

    /**
     * APPLY with a blank code or with no order does nothing.
     */
    override fun applyOrRevokeDiscount() {
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Cannot apply or revoke discount code.")
            showNoConnectionError()
            return
        }
        when (discountAction) {
            DiscountAction.APPLY -> {
                subscriptionOrder?.let {
                    if (discountCode.isNotBlank()) applyDiscountCode(it.orderId, discountCode)
                }
            }

            DiscountAction.REVOKE -> {
                subscriptionOrder?.let {
                    revokeDiscountCode(it.orderId)
                }
            }
            else -> {}
        }
    }

    /**
     * Only the first partner of the product is checked.
     */
    override fun onPartnerSelected() {
        val partnerId = product.partners?.get(0)?.partnerId
        if (partnerId == PartnerId.MILAN_ATM) {
            view?.showMilanAtmDialog()
        }
    }

    /**
     * Does nothing for any provider other than Stripe.
     */
    override fun openStripeWebsite() {
        if (paymentProvider == SystemMetadata.PaymentProvider.STRIPE) {
            view?.openCustomTab("https://stripe.com", "Stripe")
        }
    }

    /**
     * Charges the stored payment method through chargeExistingOrder; the event is logged after the
     * request has started.
     */
    override fun payWithOneClick() {
        prepareForPurchase()
        chargeExistingOrder()
        view?.logEvent("One-click buy - with ER")
    }

    /**
     * An unknown provider gets empty text and icon 0, which the view receives as "no drawable".
     */
    private fun showPaymentProvider() {
        val paymentProviderText: String
        val paymentProviderIcon: Int

        when (paymentProvider) {
            SystemMetadata.PaymentProvider.PAYEX -> {
                // Empty when detached, so the PayEx logo can show without text.
                val secureText = view?.getContext()?.getString(R.string.onboarding_before_you_pay_secure_payment) ?: ""

                paymentProviderText = secureText
                paymentProviderIcon = R.drawable.logo_payex
            }
            SystemMetadata.PaymentProvider.STRIPE -> {
                paymentProviderText = ""
                paymentProviderIcon = R.drawable.ic_powered_by_stripe_light
            }
            else -> {
                paymentProviderText = ""
                paymentProviderIcon = 0
            }
        }

        view?.showPaymentProvider(paymentProviderText, paymentProviderIcon)
    }

    /**
     * Hides everything about the card, renewal, discount and partner, and shows progress;
     * refreshPurchaseAndRenewal later restores whatever applies.
     */
    private fun prepareForPurchase() {
        view?.hideError()
        view?.hideAutoRenewalCheckbox()
        view?.hideAutoRenewal()
        view?.hideCardLogo()
        view?.hideCardInfo()
        view?.hideUseDifferentCard()
        view?.disableCompleteButton()
        resetDiscountViews()
        view?.setMilanAtmVisible(false)
        view?.hidePartnerOption()
        view?.showProgress()
    }

    /**
     * Lighter than prepareForPurchase: card, discount and partner views are left untouched on the
     * redeem path.
     */
    private fun prepareForRedeem() {
        view?.hideError()
        view?.hideAutoRenewalCheckbox()
        view?.hideAutoRenewal()
        view?.disableCompleteButton()
        view?.showProgress()
    }

    /**
     * Used on the value-code path, where nothing is paid, so the payment details are hidden and
     * the button gets the complete label.
     */
    private fun showCompleteButton() {
        view?.hidePaymentProvider()
        view?.hideUseDifferentCard()
        view?.hideCardLogo()
        view?.hideCardInfo()
        view?.enableCompleteButton()
        view?.getContext()?.let {
            view?.setCompleteText(it.getString(R.string.buy_or_proceed_button_complete))
        }
    }

    private fun setRenewalVisible(visible: Boolean) {
        if (visible) view?.showAutoRenewal() else view?.hideAutoRenewal()
    }

    private fun showNoConnectionError() {
        val reachabilityNoConnection = view?.getContext()?.getString(R.string.reachability_no_connection)
        if (reachabilityNoConnection != null) {
            view?.showError(reachabilityNoConnection)
        }
    }

    /**
     * Leaves the current label in place when there is no context to build the new one.
     */
    private fun updatePurchaseButton() {
        val buttonLabelText = buildPurchaseButtonText()

        if (buttonLabelText != null) {
            view?.setCompleteText(buttonLabelText)
        }
    }

    /**
     * Clears and rebuilds the list each time. The product line always shows the full price and is
     * marked discounted when a discount exists, and the discount line follows it; with no order
     * lines the list is shown empty.
     */
    private fun updateOrderSummary() {
        view?.clearOrderItems()
        view?.showOrderItems()
        subscriptionOrder?.orderLines?.takeIf { it.isNotEmpty() }?.let {
            val priceText = CurrencyFormatter.formatPrice(product.price)
            view?.addOrderItem(
                iconRes = R.drawable.ic_cart_alt,
                itemName = product.name,
                itemPrice = priceText,
                discounted = discount != null
            )
            discount?.let { showDiscountedPrice(it) }
        }
    }

    /**
     * Does nothing when there is no stored user; the stored method is read as a CardPaymentMethod
     * for its brand and last four digits.
     */
    private fun showPaymentMethod() {
        val userMaybe: User? = DataModelStore.getInstance().user

        if (userMaybe != null) {
            if (userMaybe.hasPaymentMethod()) {
                hideCardPrompt()

                val paymentMethod = userMaybe.paymentMethod as CardPaymentMethod
                val bc = paymentMethod.displayBrand
                val maskedPanStart = paymentMethod.last4Digits

                view?.getContext()?.getString(R.string.complete_purchase_we_will_charge,
                    bc, maskedPanStart)?.let {
                    view?.showCardInfo(it)
                }
                view?.showUseDifferentCard()
            } else {
                view?.hideCardLogo()
                view?.hideCardInfo()
                view?.hideUseDifferentCard()
            }
        }
    }

    /**
     * The order matters: updateOrderSummary may relabel the button through showDiscountedPrice,
     * after updatePurchaseButton has set it from payablePrice, and updateDiscountState runs last
     * for the discount input.
     */
    private fun refreshPurchaseView() {
        showPaymentMethod()
        showPaymentProvider()

        view?.enableCompleteButton()
        updatePurchaseButton()
        updateOrderSummary()
        updateDiscountState()
        updatePartnerState()
    }

    /**
     * Without order lines, the discount controls are hidden. Otherwise, when discountFromServer is
     * set, the input is left as the apply flow left it. Progress and the applied indicator are
     * always hidden at the end, which is why the apply callback calls showDiscountApplied after
     * this method.
     */
    private fun updateDiscountState() {
        val orderLines = subscriptionOrder?.orderLines
        if (orderLines.isNullOrEmpty()) {
            view?.hideDiscountInput()
            view?.hideDiscountButton()
        } else {
            if (!discountFromServer) {
                view?.showDiscountInput()

                val d = discount
                val code = d?.code

                // Only a discount with a code and no partner is treated as auto-applied, so a
                // Milan ATM partner discount never fills the code field.
                if (d != null && d.partnerId == null && !code.isNullOrBlank()) {
                    // Discount is automatically applied, populate input field with code.
                    discountCode = code
                    view?.setDiscountCode(code)

                    discountAction = DiscountAction.REVOKE
                    view?.setDiscountActionType(discountAction)

                    view?.disableDiscountInput()
                    view?.enableDiscountButton()
                } else {
                    // Ready for code string input. Either no discount or discount not auto-applied.
                    view?.enableDiscountInput()

                    // Any other case makes the button apply the typed code; a code kept from
                    // earlier input keeps the button enabled.
                    discountAction = DiscountAction.APPLY
                    view?.setDiscountActionType(discountAction)

                    if (discountCode.isBlank()) {
                        view?.disableDiscountButton()
                    } else {
                        view?.enableDiscountButton()
                    }
                }
            }
        }

        view?.hideDiscountProgress()
        view?.hideDiscountApplied()
    }

    /**
     * Redraws the renewal controls from the current autoRenew without changing it, unlike
     * updateRenewalFromOption.
     */
    private fun updateRenewalOption() {
        when (product.renewOptMethod) {
            ProductRenewalOptMethod.IN,
            ProductRenewalOptMethod.OUT -> {
                view?.showAutoRenewalCheckbox()
                setRenewalVisible(autoRenew)
            }
            ProductRenewalOptMethod.FORCED -> {
                view?.hideAutoRenewalCheckbox()
                view?.showAutoRenewal()
            }
            ProductRenewalOptMethod.DISABLED -> {
                view?.hideAutoRenewalCheckbox()
                view?.hideAutoRenewal()
            }
            else -> Timber.w("Unknown renewOptMethod used: %s", product.renewOptMethod)
        }
    }

    private fun updateMilanAtmSubmit() {
        view?.setMilanAtmActionEnabled(validateMilanAtmInput())
    }

    /**
     * The label part reads like "label (- amount)", or just the amount text when the label string
     * is unavailable. The button is relabelled because payablePrice now includes the discount.
     */
    private fun showDiscountedPrice(discount: Discount) {
        val discountPriceLabelText = view?.getContext()?.getString(R.string.discounted_price) ?: ""
        val discountedAmountText = formatDiscount(discount)

        val itemNamePart: String =
            if (discountPriceLabelText.isNotEmpty()) "$discountPriceLabelText ($discountedAmountText)"
            else discountedAmountText

        val itemPrice = CurrencyFormatter.formatPrice(discount.discountedCost)
        view?.addOrderItem(R.drawable.ic_tag_alt, itemNamePart, itemPrice)
        updatePurchaseButton()
    }

    private fun hideCardPrompt() {
        view?.setCardInfoBias(false)
        view?.hideCardLogo()
    }

    private fun refreshPurchaseAndRenewal() {
        refreshPurchaseView()
        updateRenewalOption()
    }

    private fun refreshRedeemAndRenewal() {
        showCompleteButton()
        updateRenewalOption()
    }

    /**
     * The button and input are disabled while the request runs, so a second tap cannot start a
     * second request.
     */
    private fun applyDiscountCode(orderId: String, discountCode: String) {
        view?.disableDiscountButton()
        view?.showDiscountProgress()
        view?.disableDiscountInput()
        view?.hideError()

        val observable = bysykkelService.applyDiscountCode(orderId, discountCode)
        observable.subscribe(object : SingleObserver<Discount> {
            // discountFromServer is set before updateDiscountState so that method leaves the input
            // alone; showDiscountApplied comes after it, because updateDiscountState hides the
            // indicator.
            override fun onSuccess(remoteDiscount: Discount) {

                Timber.d("Discount code successfully applied")
                view?.hideDiscountProgress()
                discount = remoteDiscount
                discountFromServer = true
                discountOn = false

                updateOrderSummary()
                updateDiscountState()
                view?.showDiscountApplied()

                discountAction = DiscountAction.REVOKE
                view?.setDiscountActionType(discountAction)
                view?.enableDiscountButton()
            }

            // Restores the controls so the user can edit the code; DiscountCodeServerError gets
            // its own message and other errors get the generic one.
            override fun onError(error: Throwable) {
                Timber.w(error, "Applying discount code failed")

                view?.hideDiscountProgress()
                view?.enableDiscountButton()
                view?.enableDiscountInput()

                if (error is DiscountCodeServerError) {
                    showDiscountError(error)
                } else {
                    view?.showError(genericErrorMessage)
                }
            }

            override fun onSubscribe(d: Disposable) {
                // Reassigned because the DisposableUtils helper may return a new CompositeDisposable, for
                // example after the previous one was disposed.
                disposables = DisposableUtils.add(disposables, d)
            }
        })
    }

    /**
     * On success the whole order is replaced by the one returned, so the order lines and discount
     * both come from the server.
     */
    private fun applyMilanAtmDiscount(orderId: String, milanAtmInput: MilanAtmInput) {
        view?.hideMilanAtmAction()
        view?.showMilanAtmProgress()
        view?.setMilanAtmInputsEnabled(false)
        view?.hideError()

        val partnerDiscountInput = PartnerDiscountInput.Builder().addMilanAtmInput(milanAtmInput).build()
        bysykkelService.applyPartnerDiscount(orderId, PartnerId.MILAN_ATM, partnerDiscountInput).subscribe(object : SingleObserver<SubscriptionOrder> {
            override fun onSuccess(order: SubscriptionOrder) {
                Timber.d("Milan ATM discount successfully applied")

                subscriptionOrder = order
                discount = order.discount

                updateOrderSummary()
                // A local copy of the property allows the null check to smart-cast it.
                val discount = this@PurchasePresenter.discount
                // If the returned order has no discount, the action stays APPLY and the inputs
                // become editable again.
                if (discount != null) {
                    discountFromServer = true
                    discountOn = false

                    milanAtmAction = MilanAtmAction.REVOKE
                    hideDiscountMessages()
                }

                view?.hideMilanAtmProgress()
                view?.setMilanAtmActionType(milanAtmAction)
                // Inputs stay editable only while the next action is still APPLY.
                view?.setMilanAtmInputsEnabled(milanAtmAction == MilanAtmAction.APPLY)
                view?.setMilanAtmActionEnabled(true)
            }

            // The action type is set again because hideMilanAtmAction was called when the request
            // started.
            override fun onError(error: Throwable) {
                Timber.w(error, "Milan ATM discount error")

                view?.hideMilanAtmProgress()
                view?.setMilanAtmInputsEnabled(true)
                view?.setMilanAtmActionType(milanAtmAction)
                view?.setMilanAtmActionEnabled(true)

                if (error is ApplyPartnerDiscountServerError) {
                    showPartnerDiscountError(error)
                } else {
                    view?.showError(genericErrorMessage)
                }
            }

            override fun onSubscribe(d: Disposable) {
                disposables = DisposableUtils.add(disposables, d)
            }
        })
    }

    /**
     * Validation runs first, so the non-null assertions hold and toInt cannot fail: the id is one
     * to four digits, for example "0042" becomes 42.
     */
    private fun submitMilanAtmInput() {
        if (validateMilanAtmInput()) {
            subscriptionOrder?.let { order ->
                applyMilanAtmDiscount(order.orderId, MilanAtmInput(milanAtmId!!.toInt(), milanAtmSerial!!, milanAtmFiscalCode!!))
            }
        }
    }

    /**
     * Offline, the purchase UI is hidden and the error shown, and no order request is sent.
     */
    private fun createPurchaseOrder() {
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Cannot create purchase order.")

            view?.hideOrderItems()
            hideDiscountMessages()
            view?.disableCompleteButton()
            view?.hideCardLogo()
            view?.hideUseDifferentCard()
            view?.hidePaymentProvider()
            view?.hideAutoRenewalCheckbox()
            view?.hideAutoRenewal()

            showNoConnectionError()
            return
        }

        prepareForPurchase()

        val observable = bysykkelService.placeSubscriptionOrder(product.id)
        observable.subscribe(object : SingleObserver<SubscriptionOrder> {
            override fun onSuccess(remoteOrder: SubscriptionOrder) {
                Timber.d("Purchase order successfully created")

                view?.hideProgress()

                // Stores the order and any discount the server attached to it when it was created.
                this@PurchasePresenter.subscriptionOrder = remoteOrder
                this@PurchasePresenter.discount = remoteOrder.discount
                if (discount != null) discountOn = true

                // Redraws first, then checks whether it should go straight on to payment.
                refreshPurchaseAndRenewal()
                checkPaymentRequired()
            }

            // Redraws even without an order so that progress is gone and the button works; with a
            // null order, the discount controls stay hidden.
            override fun onError(error: Throwable) {
                Timber.w(error, "Purchase order creation failed")
                view?.hideProgress()
                refreshPurchaseAndRenewal()
                view?.showGenericError()
            }

            override fun onSubscribe(d: Disposable) {
                disposables = DisposableUtils.add(disposables, d)
            }
        })
    }

    private fun buildPurchaseButtonText(): String? {
        return view?.getContext()?.getString(R.string.buy_or_proceed_button_purchase, CurrencyFormatter.formatPrice(payablePrice))
    }

    /**
     * The when has no else branch, so any new DiscountType must be handled here before it
     * compiles.
     */
    private fun formatDiscount(discount: Discount): String {
        val discountPart = when (discount.discountType) {
            DiscountType.ABSOLUTE -> CurrencyFormatter.formatPrice(discount.discountAmount)
            DiscountType.RELATIVE -> CurrencyFormatter.formatPercent(discount.discountAmount) + "%"
        }

        return "- $discountPart"
    }

    /**
     * The count both picks the plural form and is passed as its formatted argument.
     */
    private fun getHoursText(durationInHours: Int): String {
        return view?.getContext()?.resources?.getQuantityString(
            R.plurals.x_hours, durationInHours, "$durationInHours"
        ) ?: ""
    }

    /**
     * A product that is not full season and has a non-zero duration, for example 24 hours, is
     * described by its hours text; otherwise it is described by name. Returns an empty string when
     * detached.
     */
    private fun buildConfirmationText(priceText: String): String {
        val p = product
        val text: String

        val context = view?.getContext()
            ?: return ""

        text =
            if (!p.isFullSeason && p.durationInHours != 0) {
                context.getString(R.string.onboarding_before_you_proceed_confirm_short_term_purchase,
                    getHoursText(p.durationInHours), priceText
                )
            } else {
                context.getString(R.string.onboarding_before_you_proceed_confirm_season_purchase,
                    p.name, priceText
                )
            }

        return text
    }

    /**
     * True for renewable products, and also once purchasing has been set.
     */
    private fun isRenewalAllowed(): Boolean {
        return product.isRenewable || purchasing
    }

    private fun createSignupConsent(): SignupConsent {
        return SignupConsent(autoRenew)
    }

    /**
     * When the account already has a subscription, loading stops and the method returns with no
     * error message and no redraw.
     */
    private fun handlePurchaseError(err: Throwable) {
        view?.logEvent("Purchase failed")

        view?.hideProgress()

        if (
            err is UipPlatformError &&
            err.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION
        ) {
            view?.stopLoading()
            return
        }

        // describeError supplies the message and falls back to the default payment error resource.
        view?.getContext()?.let {
            val errorText = err.describeError(it, R.string.error_payment_default)
            view?.showError(errorText)
        }

        refreshPurchaseAndRenewal()
    }

    /**
     * Restores the complete button after a failed redemption, not the purchase views.
     */
    private fun handleRedeemOrClaimError(err: Throwable) {
        view?.hideProgress()
        view?.getContext()?.let {
            view?.showError(err.describeError(it, R.string.error_generic))
        }
        refreshRedeemAndRenewal()
    }

    /**
     * Differs from hideDiscountMessages in that it also disables the input and button.
     */
    private fun resetDiscountViews() {
        view?.disableDiscountInput()
        view?.hideDiscountInput()
        view?.disableDiscountButton()
        view?.hideDiscountButton()
        view?.hideDiscountProgress()
        view?.hideDiscountApplied()
    }

    private fun hideDiscountMessages() {
        view?.hideDiscountInput()
        view?.hideDiscountButton()
        view?.hideDiscountProgress()
        view?.hideDiscountApplied()
    }

    /**
     * Sets the default from the product: IN starts unchecked so the user opts in, OUT starts
     * checked, FORCED always renews, DISABLED never does. It is called only from setupProduct, so
     * later redraws keep the user's choice.
     */
    private fun updateRenewalFromOption() {
        when (product.renewOptMethod) {
            ProductRenewalOptMethod.IN -> {
                view?.showAutoRenewalCheckbox()
                autoRenew = false
                view?.setAutoRenewalChecked(false)
            }
            ProductRenewalOptMethod.OUT -> {
                view?.showAutoRenewalCheckbox()
                autoRenew = true
                view?.setAutoRenewalChecked(true)
            }
            ProductRenewalOptMethod.FORCED -> {
                autoRenew = true
                view?.hideAutoRenewalCheckbox()
            }
            ProductRenewalOptMethod.DISABLED -> {
                // Auto-renew not available.
                autoRenew = false
                view?.hideAutoRenewalCheckbox()
            }
            else -> {
                autoRenew = false
                Timber.w("Unknown renewOptMethod used: %s", product.renewOptMethod)
            }
        }

        setRenewalVisible(autoRenew)
    }

    /**
     * Every call updates all three error markers (0 clears one). For example, an eight-digit
     * serial fails the nine-digit pattern and shows the length error.
     */
    private fun validateMilanAtmInput(): Boolean {
        val idValid = milanAtmId != null && milanAtmId!!.isNotBlank() && ID_PATTERN.matcher(milanAtmId).matches()
        view?.setMilanAtmCardIdError(if (idValid) 0 else R.string.milan_atm_error_invalid_id_number)

        val serialValid = milanAtmSerial != null && milanAtmSerial!!.isNotBlank() && SERIAL_PATTERN.matcher(milanAtmSerial).matches()
        view?.setMilanAtmSerialError(if (serialValid) 0 else R.string.milan_atm_error_wrong_serial_number_length)

        val fiscalCodeValid = milanAtmFiscalCode != null && milanAtmFiscalCode!!.isNotBlank() && FISCAL_CODE_PATTERN.matcher(milanAtmFiscalCode).matches()
        view?.setMilanAtmFiscalCodeError(if (fiscalCodeValid) 0 else R.string.milan_atm_error_wrong_fiscal_code_length)

        return idValid && serialValid && fiscalCodeValid
    }

    private fun isProductRenewable(): Boolean {
        return product.isRenewable
    }

    private fun hasValueCode(): Boolean {
        return !valueCode.isNullOrEmpty()
    }

    /**
     * Handles three results: a completed product charge, a completed subscription charge stored on
     * the user, or a Stripe confirmation that needs a web page. Any other subtype only hides
     * progress.
     */
    private fun chargeProductOrder(orderId: String, consent: SignupConsent) {
        bysykkelService.payOrderCharge(orderId, (consent.renewProduct)).subscribe(
            object : SingleObserver<PaymentIntentCharge> {
                override fun onSuccess(paymentIntentCharge: PaymentIntentCharge) {
                    view?.hideProgress()

                    if (paymentIntentCharge is ChargeCompleted) {
                        Timber.d("Product order charge succeeded.")
                        view?.stopLoading()
                    } else if (paymentIntentCharge is ChargeCompletedSubscription) {
                        Timber.d("Subscription charge succeeded.")
                        val user = DataModelStore.getInstance().user

                        // With no stored user the subscription is not recorded, but
                        // setUser is still called with null.
                        user?.subscription = paymentIntentCharge.subscription
                        DataModelStore.getInstance().apply {
                            setUser(user)
                        }

                        view?.stopLoading()
                    } else if (paymentIntentCharge is ConfirmationSessionStripe) {
                        Timber.d("Product order charge initiated, redirecting to web url...")
                        view?.openWebPage(paymentIntentCharge.redirectUrl)
                    }
                }

                override fun onError(throwable: Throwable) {
                    Timber.w(throwable, "Product order charge failed.")
                    handlePurchaseError(throwable)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables = DisposableUtils.add(disposables, d)
                }
            }
        )
    }

    /**
     * Checkout always continues on a web page given by the server.
     */
    private fun checkoutProductOrder(orderId: String, consent: SignupConsent) {
        bysykkelService.payOrderCheckout(orderId, consent.renewProduct).subscribe(
            object : SingleObserver<CheckoutSession> {
                override fun onSuccess(checkoutSession: CheckoutSession) {
                    Timber.d("Product order checkout initiated, redirecting to web url...")
                    view?.hideProgress()
                    view?.openWebPage(checkoutSession.redirectUrl)
                }

                override fun onError(throwable: Throwable) {
                    Timber.w(throwable, "Product order checkout failed.")
                    handlePurchaseError(throwable)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables = DisposableUtils.add(disposables, d)
                }
            }
        )
    }

    /**
     * Sends nothing when there is no order id, so progress shown by the caller stays visible.
     */
    private fun chargeExistingOrder() {
        val orderId = subscriptionOrder?.orderId
        if (!orderId.isNullOrEmpty()) {
            chargeProductOrder(orderId, createSignupConsent())
        }
    }

    private fun checkoutExistingOrder(consent: SignupConsent) {
        val orderId = subscriptionOrder?.orderId
        if (!orderId.isNullOrEmpty()) {
            checkoutProductOrder(orderId, consent)
        }
    }

    /**
     * The first purchase, a missing user or a missing payment method all count as needing a
     * payment method.
     */
    private fun needsPaymentMethod(user: User?): Boolean {
        return firstPurchase || user == null || !user.hasPaymentMethod()
    }

    /**
     * Moves straight on to purchase only when a payment method is needed and renewal is not
     * allowed.
     */
    private fun checkPaymentRequired() {
        if (
            needsPaymentMethod(DataModelStore.getInstance().user) &&
            !isRenewalAllowed()
        ) {
            proceedToPurchase()
        }
    }

    /**
     * On the value-code path, a non-renewable product is redeemed at once without a tap; a
     * renewable one waits for the user's renewal choice.
     */
    private fun proceedIfNotRenewable() {
        if (!isProductRenewable()) {
            proceedToPurchase()
        }
    }

    private fun redeemValueCodeExistingUser(consent: SignupConsent) {
        val vc = valueCode

        // The error built here goes through the same handler as a server failure.
        if (vc == null) {
            handleRedeemOrClaimError(UipPlatformError(UipPlatformError.ServerErrorCode.ERR_VALUE_CODE_UNKNOWN))
            return
        }

        // subscribeWith returns the observer itself, which is the Disposable stored below.
        val observable = bysykkelService.redeemValueCodeForExistingUser(vc, consent).subscribeWith(object : DisposableObserver<User>() {
            override fun onNext(user: User) {
                DataModelStore.getInstance().setUser(user)

                // Tracking only happens when the redeemed user has a subscription.
                user.subscription?.let { subscription ->
                    view?.trackSubscription(subscription)
                }

                view?.logEvent("Redeem successful - existing user")

                view?.hideProgress()
                view?.showRedeemSuccessScreen()
            }

            override fun onError(err: Throwable) {
                Timber.w(err, "An error occurred attempting to redeem for existing user")
                view?.logEvent("Redeem failed - unspecified")
                handleRedeemOrClaimError(err)
            }

            override fun onComplete() {
                Timber.d("Redeem for existing user successful")
            }
        })

        disposables = DisposableUtils.add(disposables, observable)
    }

    /**
     * The Maybe either emits the discount that remains, for example an auto-applied one, or
     * completes empty when none remains.
     */
    private fun revokeDiscountCode(orderId: String) {
        view?.disableDiscountButton()
        view?.hideDiscountApplied()
        view?.showDiscountProgress()
        view?.hideError()

        val observable = bysykkelService.revokeDiscountCode(orderId)
        observable.subscribe(object : MaybeObserver<Discount> {
            override fun onSuccess(remoteDiscount: Discount) {
                Timber.d("Discount code successfully revoked, auto-applied discount remains")
                handleRevokedDiscount(remoteDiscount)
            }

            override fun onComplete() {
                Timber.d("Discount code successfully revoked, no other discounts")
                handleRevokedDiscount(null)
            }

            private fun handleRevokedDiscount(remoteDiscount: Discount?) {
                view?.hideDiscountProgress()
                view?.hideDiscountApplied()

                // Clearing discountFromServer lets updateDiscountState show the remaining code
                // with REVOKE, or an empty input with APPLY.
                discount = remoteDiscount
                discountFromServer = false
                discountOn = discount != null

                updateOrderSummary()
                updateDiscountState()
            }

            // Shows the applied indicator again because the discount is still on the order.
            override fun onError(throwable: Throwable) {
                Timber.w(throwable, "Revoking discount code failed")

                view?.hideDiscountProgress()
                view?.showDiscountApplied()
                view?.enableDiscountButton()
                view?.showError(genericErrorMessage)
            }

            override fun onSubscribe(d: Disposable) {
                disposables = DisposableUtils.add(disposables, d)
            }
        })
    }

    /**
     * Uses the same revoke endpoint as discount codes; on success the action resets to APPLY and
     * the whole screen is redrawn.
     */
    private fun revokeMilanAtmDiscount(orderId: String) {
        view?.hideMilanAtmAction()
        view?.showMilanAtmProgress()
        view?.setMilanAtmInputsEnabled(false)
        view?.hideError()

        val observable = bysykkelService.revokeDiscountCode(orderId)
        observable.subscribe(object : MaybeObserver<Discount> {
            override fun onSuccess(remoteDiscount: Discount) {
                Timber.d("Milan ATM discount code successfully revoked, auto-applied discount remains")
                handleRevokedMilanAtmDiscount(remoteDiscount)
            }

            override fun onComplete() {
                Timber.d("Milan ATM discount code successfully revoked, no other discounts")
                handleRevokedMilanAtmDiscount(null)
            }

            private fun handleRevokedMilanAtmDiscount(remoteDiscount: Discount?) {
                view?.hideMilanAtmProgress()

                discount = remoteDiscount
                discountFromServer = false
                discountOn = discount != null

                milanAtmAction = MilanAtmAction.APPLY
                view?.setMilanAtmActionType(milanAtmAction)
                view?.setMilanAtmInputsEnabled(milanAtmAction == MilanAtmAction.APPLY)
                view?.setMilanAtmActionEnabled(true)

                refreshPurchaseAndRenewal()
            }

            override fun onError(throwable: Throwable) {
                Timber.w(throwable, "Revoking discount code failed")

                view?.hideMilanAtmProgress()
                view?.setMilanAtmInputsEnabled(false)
                view?.setMilanAtmActionType(milanAtmAction)
                view?.setMilanAtmActionEnabled(true)
                view?.showError(genericErrorMessage)
            }

            override fun onSubscribe(d: Disposable) {
                disposables = DisposableUtils.add(disposables, d)
            }
        })
    }

    /**
     * Generic errors use the exception's own message; others are mapped to a string resource, with
     * the generic text when there is no context.
     */
    private fun showDiscountError(discountError: DiscountCodeServerError) {
        val msg: String
        if (discountError.isGenericDiscountError()) {
            msg = discountError.localizedMessage
        } else {
            val resId = discountError.getLocalizedDiscountMessage()
            msg = view?.getContext()?.getString(resId) ?: genericErrorMessage
        }

        view?.showError(msg)
    }

    private fun showPartnerDiscountError(err: ApplyPartnerDiscountServerError) {
        view?.showError(err.localizedMessage ?: genericErrorMessage)
    }

    /**
     * Only the first partner is considered, and the option is hidden when there are no partners or
     * SessionState reports no login.
     */
    private fun updatePartnerState() {
        val partners = product.partners
        if (!partners.isNullOrEmpty() && SessionState.isLoggedIn()) {
            view?.showPartnerOption()

            val partnerId = partners[0].partnerId
            if (partnerId == PartnerId.MILAN_ATM) {
                view?.getContext()?.getString(R.string.milan_atm_apply_discount)?.let {
                    view?.setPartnerEnablerText(it)
                }

                // Set once from the order's discount, marking the partner applied when the server
                // discount already belongs to Milan ATM.
                if (milanAtmAction == MilanAtmAction.UNDEFINED) {
                    if (discount?.partnerId == PartnerId.MILAN_ATM) {
                        milanAtmApplied = true
                        milanAtmAction = MilanAtmAction.REVOKE
                    } else {
                        milanAtmAction = MilanAtmAction.APPLY
                    }
                }
            }

            // For any partner other than Milan ATM, updateMilanAtmState resets the applied flag to
            // false.
            view?.setPartnerChecked(milanAtmApplied)
            updateMilanAtmState(milanAtmApplied)
        } else {
            view?.hidePartnerOption()
        }
    }

    /**
     * With a Milan ATM partner, it records the checkbox, shows the matching action and locks the
     * inputs after the discount is applied; otherwise it clears the flag and hides the controls.
     */
    override fun updateMilanAtmState(milanAtmApplied: Boolean) {
        val partnerId = product.partners?.get(0)?.partnerId
        if (partnerId == PartnerId.MILAN_ATM) {
            this.milanAtmApplied = milanAtmApplied
            view?.setMilanAtmActionType(milanAtmAction)
            view?.setMilanAtmVisible(milanAtmApplied)
            when (milanAtmAction) {
                MilanAtmAction.APPLY -> {
                    updateMilanAtmSubmit()
                }
                MilanAtmAction.REVOKE -> {
                    view?.setMilanAtmInputsEnabled(false)
                    view?.setMilanAtmActionEnabled(true)
                }
                else -> {}
            }
        } else {
            this.milanAtmApplied = false
            view?.hideMilanAtmAction()
            view?.setMilanAtmVisible(false)
        }
    }

    /**
     * The fields are assigned before updateRenewalFromOption, which reads product. A value code
     * shows the complete button; otherwise an order is placed.
     */
    override fun setupProduct(product: Product, valueCode: String?, firstPurchase: Boolean) {
        this.product = product
        this.valueCode = valueCode
        this.firstPurchase = firstPurchase

        updateRenewalFromOption()

        if (hasValueCode()) {
            showCompleteButton()
            proceedIfNotRenewable()
        } else {
            // Set before the order is placed, so checkPaymentRequired sees it in the success
            // callback.
            purchasing = true
            createPurchaseOrder()
        }
    }

    /**
     * The id takes one to four digits, the serial exactly nine digits, and the fiscal code sixteen
     * uppercase letters or digits.
     */
    companion object {
        private val ID_PATTERN = Pattern.compile("^[0-9]{1,4}$")
        private val SERIAL_PATTERN = Pattern.compile("^[0-9]{9}$")
        private val FISCAL_CODE_PATTERN = Pattern.compile("^[A-Z0-9]{16}$")
    }
}
