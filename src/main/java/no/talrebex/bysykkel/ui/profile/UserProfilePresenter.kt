/*
 * Drives a profile screen through a nullable SubscriptionView. On load it renders the user cached
 * in DataModelStore, then fetches the user again from TripRepository and renders again. The user
 * and its give-away list live in `user` and `obosGiveAways` and change only through setUserFrom.
 * Each render stores a renewal choice in `renewalState`, which showEmpty (confirmation text) and
 * hideLoading (the request) later act on. Every request's disposable is added to `disposables`,
 * which onAction disposes, and each callback writes the fresh user back to DataModelStore before
 * it re-renders.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.ProductRenewalFailed
import no.talrebex.bysykkel.model.ProductRenewalPending
import no.talrebex.bysykkel.model.ProductRenewalScheduled
import no.talrebex.bysykkel.model.ProductType
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.SubscriptionStatus
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UpdateProductRenewalServerError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.UserState
import no.talrebex.bysykkel.util.CurrencyFormatter
import no.talrebex.bysykkel.util.DateFormatter
import no.talrebex.bysykkel.rx.DisposableUtils

import timber.log.Timber

/**
 * Implements GiveAwayView, so most overrides are entry points called by the screen. Each one
 * either forwards to a single SubscriptionView call or starts one of the repository requests
 * below.
 */
class UserProfilePresenter(private val bysykkelService: TripRepository) : GiveAwayView {

    /**
     * Used for subscription start and end moments, while the medium date format below is used for
     * renewal and "active until" dates.
     */
    private val dateTimeFormatter: DateFormat = DateFormatter.dateTimeFormat
    private val dateFormatter: DateFormat = DateFormatter.mediumDateFormat

    /**
     * Every view call goes through `?.`, so results that arrive after the view is detached are
     * dropped without error.
     */
    private var view: SubscriptionView? = null

    /**
     * A var because every add goes through DisposableUtils.add and the returned container is
     * stored back here. Code that subscribes must keep that reassignment pattern.
     */
    private var disposables = CompositeDisposable()
    /**
     * Recomputed on every successful renderSubscription and read later by showEmpty and
     * hideLoading. Those two methods therefore act on whatever the screen last showed, not on
     * fresh server state.
     */
    private var renewalState: RenewalCta = RenewalCta.ABSENT

    override fun attachProfileView(view: SubscriptionView) {
        this.view = view
    }

    /**
     * Clears the reference, which detaches the view. Pending requests keep running unless onAction
     * has disposed them.
     */
    override fun showRetry() {
        this.view = null
    }

    override fun hideRetry() {
        view?.navigateToLogin()
    }

    /**
     * Disposing stops delivery to every observer added below, including the renewal, give-away and
     * membership requests.
     */
    override fun onAction() = DisposableUtils.dispose(disposables)

    /*
     * User profile
     */

    /**
     * Load user information
     */
    override fun onDismiss() {
        // The phone number is handled first. getUserProfile then renders the cached user
        // synchronously before its network fetch begins.
        showPhoneNumber()
        getUserProfile()
    }

    override fun hideContent() {
        view?.showAccountSettings()
    }

    /**
     * An empty contactNumber sends the screen to hidePaymentMethods. Otherwise the number itself
     * is passed to openExternalUrl.
     */
    private fun showPhoneNumber() {
        val phoneNumber = DataModelStore.getInstance().contactNumber
        if (phoneNumber.isNotEmpty()) {
            view?.openExternalUrl(phoneNumber)
        } else {
            view?.hidePaymentMethods()
        }
    }

    /**
     * If the cached user is null, refreshUser reaches showUser's null branch, and that branch
     * calls showLoading, which issues the logout request.
     */
    private fun getUserProfile() {
        // Update with user information that was loaded before coming to this screen
        refreshUser(DataModelStore.getInstance().user)

        // Reload the user profile to refresh data in background
        disposables = DisposableUtils.add(disposables,
                bysykkelService.getCurrentUser().subscribeWith(object : DisposableObserver<User>() {
                    // Writing to the store before rendering means other readers of DataModelStore
                    // see the same user this screen is about to show.
                    override fun onNext(latestUser: User) {
                        DataModelStore.getInstance().setUser(latestUser)
                        Timber.d("User profile fetch completed")
                        refreshUser(latestUser)
                    }

                    // Only logged, so the screen keeps whatever the cached render produced.
                    override fun onError(e: Throwable) {
                        Timber.e("An error occurred when requesting user profile")
                    }

                    override fun onComplete() {
                    }
                }))
    }

    /**
     * setUserFrom must run first because showUser and every renderer read the `user` and
     * `obosGiveAways` fields, not the argument.
     */
    private fun refreshUser(user: User?) {
        setUserFrom(user)

        showUser()
    }

    /**
     * Snapshot of the last user passed to setUserFrom. It can lag behind DataModelStore until the
     * next refresh.
     */
    private var user: User? = null
    /**
     * Becomes an empty list when the user is null or has no remaining give-aways, so size checks
     * never need a null test.
     */
    private var obosGiveAways = emptyList<ObosGiveAway>()

    /**
     * The only place both fields are assigned. Success callbacks call it before re-rendering for
     * this reason.
     */
    private fun setUserFrom(user: User?) {
        this.user = user
        this.obosGiveAways = user?.remainingObosGiveAways ?: emptyList()
    }

    /*
     * Renderers
     */

    private fun subscriptionViewType(): SubscriptionViewType {
        // Checks run in order. A null product gives NO_SUBSCRIPTION, and DISABLED status wins over
        // product type. A RELATIVE product with status ACTIVATED gives RELATIVE_ACTIVATED. A
        // RELATIVE product with any other status gives RELATIVE_PENDING. Every non-RELATIVE
        // product type gives ABSOLUTE. No subscription at all also gives NO_SUBSCRIPTION.
        return user?.subscription?.let { subscription ->
            // Relative subscriptions have a set duration, absolute ones a set end time.
            val subscriptionStatus = subscription.subscriptionStatus
            when {
                subscription.product == null -> SubscriptionViewType.NO_SUBSCRIPTION
                subscriptionStatus == SubscriptionStatus.DISABLED -> SubscriptionViewType.DISABLED_SUBSCRIPTION
                // The `!!` relies on the first branch having already returned for a null product.
                subscription.product!!.productType == ProductType.RELATIVE -> {
                    when (subscriptionStatus) {
                        SubscriptionStatus.ACTIVATED -> SubscriptionViewType.RELATIVE_ACTIVATED_SUBSCRIPTION
                        else -> SubscriptionViewType.RELATIVE_PENDING_SUBSCRIPTION
                    }
                }
                else -> SubscriptionViewType.ABSOLUTE_SUBSCRIPTION
            }
        } ?: SubscriptionViewType.NO_SUBSCRIPTION
    }

    /**
     * Subscription and membership sections are set up before view.showUser, and the payment card,
     * partner card and unpaid status follow it. Every step reads the same non-null user.
     */
    private fun showUser() {
        user?.let {
            renderSubscription(user = it, viewType = subscriptionViewType())
            initObosSection(isObosMember = it.isObosMember(),
                    userHasObosFunctionality = it.canAccessObosFunctionality())
            view?.showUser(it)
            showProfile(it)
            showMilanAtmCard(user = it)
            showUnpaidStatus(user = it)
        } ?: showLoading()
    }

    private fun renderSubscription(user: User, viewType: SubscriptionViewType) {
        val context = view?.getContext()
        // Returning here also skips the reset below, so `renewalState` keeps the value from the
        // previous render.
        if (context == null) {
            Timber.d("Context not available (yet/anymore), don't re-render")
            return
        }

        // Texts that the chosen branch does not set are passed to the view as empty strings. For
        // example, a DISABLED subscription gets only a header, with empty start, expiry and
        // renewal texts.
        var subscriptionTypeText = ""
        var fromText = ""
        var renewalText = ""
        var expiry = ""

        // Reset before the branch so that ABSOLUTE and DISABLED subscriptions, which never set a
        // choice, always end as ABSENT.
        renewalState = RenewalCta.ABSENT

        view?.showNoAccount()
        when (viewType) {
            SubscriptionViewType.NO_SUBSCRIPTION -> {
                subscriptionTypeText = context.getString(R.string.profile_header_no_subscription)
                view?.showEmptyGiveAways()
                // Without a subscription, only a failed first renewal produces text. It names the
                // failed product and offers DISABLE_RENEWAL. Any other first renewal, or none,
                // leaves the renewal line empty.
                val firstRenewal = firstRenewal(user)
                when (firstRenewal) {
                    is ProductRenewalFailed -> {
                        renewalText = context.getString(R.string.renewal_failed,
                                firstRenewal.product.name)
                        renewalState = RenewalCta.DISABLE_RENEWAL
                    }
                    else -> {} // nothing to do here
                }
            }
            SubscriptionViewType.DISABLED_SUBSCRIPTION -> {
                subscriptionTypeText = context.getString(R.string.profile_header_subscription_disabled)
            }
            SubscriptionViewType.ABSOLUTE_SUBSCRIPTION -> {
                user.subscription?.let { subscription ->
                    subscriptionTypeText = subscription.product!!.name
                    fromText = context.getString(
                            R.string.from_time,
                            formatDateTime(subscription.activeFrom))
                    expiry = context.getString(R.string.profile_header_valid_to,
                            formatDateTime(subscription.activeTo))
                }
            }
            SubscriptionViewType.RELATIVE_ACTIVATED_SUBSCRIPTION -> {
                user.subscription?.let { subscription ->
                    subscriptionTypeText = subscription.product!!.name
                    fromText = context.getString(
                            R.string.profile_header_relative_sub_started_at,
                            formatDateTime(subscription.activeFrom))
                    expiry = subscriptionDurationText(subscription)

                    // A scheduled first renewal shows its price and date and offers
                    // DISABLE_RENEWAL. With no renewals at all, a renewable product offers
                    // ENABLE_RENEWAL. Any other renewal kind, such as pending or failed, leaves
                    // empty text and ABSENT.
                    when (val firstRenewal = firstRenewal(user)) {
                        is ProductRenewalScheduled -> {
                            renewalText = nextRenewalText(context, firstRenewal)
                            renewalState = RenewalCta.DISABLE_RENEWAL
                        }
                        null -> {
                            if (user.hasRenewableSubscription()) {
                                renewalText = context.getString(R.string.renewal_not_enabled)
                                renewalState = RenewalCta.ENABLE_RENEWAL
                            }
                        }
                        else -> {}
                    }
                }
            }
            SubscriptionViewType.RELATIVE_PENDING_SUBSCRIPTION -> {
                user.subscription?.let { subscription ->
                    subscriptionTypeText = subscription.product!!.name
                    fromText = Gestalt.current()
                            .form(context, Gestalt.TranslationId.PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK)
                            ?: ""
                    expiry = subscriptionDurationText(subscription)

                    // Same pattern as the activated case, but only a ProductRenewalPending counts
                    // as an existing renewal here.
                    when (val firstRenewal = firstRenewal(user)) {
                        is ProductRenewalPending -> {
                            renewalText = context.getString(R.string.subscription_renewal_scheduled_after_activation)
                            renewalState = RenewalCta.DISABLE_RENEWAL
                        }
                        null -> {
                            if (user.hasRenewableSubscription()) {
                                renewalText = context.getString(R.string.renewal_not_enabled)
                                renewalState = RenewalCta.ENABLE_RENEWAL
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        // The argument order is header, start text, then expiry or duration text.
        view?.showAddress(subscriptionTypeText, fromText, expiry)
        view?.showRenewalState(renewalText, renewalState)
    }

    /**
     * False when the subscription or the product is missing, so the renewal prompt needs a product
     * that reports itself renewable.
     */
    private fun User.hasRenewableSubscription(): Boolean = this.subscription?.product?.isRenewable() ?: false

    /**
     * Either kind of unpaid item is enough to take the first branch.
     */
    private fun showUnpaidStatus(user: User) {
        if (user.hasUnpaidOrders || user.hasUnpaidInvoices) {
            view?.showRenewalDisabled()
        } else {
            view?.hideSubscriptionPrice()
        }
    }

    /**
     * A null date becomes an empty string, so templates receive "" rather than failing. The same
     * holds for formatDateTime below.
     */
    private fun formatDate(date: Date?): String {
        if (date == null) {
            return ""
        }
        return dateFormatter.format(date)
    }

    private fun formatDateTime(date: Date?): String {
        if (date == null) {
            return ""
        }
        return dateTimeFormatter.format(date)
    }

    /**
     * Called only from renderSubscription branches after its context check, which the `!!` depends
     * on. durationInMinutes is converted to hours and truncated to an Int by toInt.
     */
    private fun subscriptionDurationText(subscription: Subscription): String {
        val context = view?.getContext()!!
        val durationInHours = DateFormatter.convertTimeUnit(
                subscription.product!!.durationInMinutes, Calendar.MINUTE, Calendar.HOUR).toInt()
        // Whole days are used from 24 hours up. For example, 2160 minutes is 36 hours, and 36 / 24
        // gives "1 day" because integer division drops the remaining 12 hours. A 12-hour product
        // stays in hours.
        return if (durationInHours >= 24) {
            context.getString(R.string.profile_header_subscription_lasts_for,
                    getPluralText(context, R.plurals.x_days, durationInHours / 24))
        } else {
            context.getString(R.string.profile_header_subscription_lasts_for,
                    getPluralText(context, R.plurals.x_hours, durationInHours))
        }
    }

    /**
     * `value` both selects the plural form and is passed, as a string, as the format argument.
     */
    private fun getPluralText(
            context: Context,
            pluralResId: Int,
            value: Int
    ): String =
            context.getResources().getQuantityString(pluralResId, value, Integer.toString(value))

    /**
     * paymentCardInfo sets a level in both of its branches, so the `!!` on the level holds.
     */
    private fun showProfile(user: User?) {
        val (text, paymentCardLevel) = paymentCardInfo(user)
        view?.showPaymentDialog(text, paymentCardLevel!!)

        // `!= true` treats a null subject value as false. hideGiveAwayList runs only when neither
        // the add-payment flag nor the update-expired flag is true.
        if (UserState.hasToAddPaymentMethodSubject.value != true &&
                UserState.hasToUpdateExpiredPaymentMethodSubject.value != true) {
            view?.hideGiveAwayList()
        } else {
            view?.showDeleteAccount()
        }
    }

    /**
     * Produces the card line and its level. For brand B ending in 1234, it returns "B " plus the
     * formatted ending text at NORMAL. An expired card appends ". ", the expired notice, a space,
     * expiryText and "." and raises the level to WARNING.
     */
    private fun paymentCardInfo(user: User?): Pair<String, ProfileStatusLevel?> {
        var paymentCardText = ""
        var paymentCardLevel: ProfileStatusLevel? = null
        if (user != null && user.hasPaymentMethod()) {
            // The cast requires every payment method reported by hasPaymentMethod to be a
            // CardPaymentMethod. Any other type would throw ClassCastException here.
            val cardPaymentMethod = user.paymentMethod as CardPaymentMethod

            paymentCardText += cardPaymentMethod.displayBrand + " " + view?.getContext()?.
                    getString(R.string.payment_card_ending_in, cardPaymentMethod.last4Digits)
            paymentCardLevel = ProfileStatusLevel.NORMAL

            if (cardPaymentMethod.isExpired) {
                paymentCardText += ". " + view?.getContext()?.
                        getString(R.string.profile_payment_card_expired) +
                        " " + cardPaymentMethod.expiryText + "."
                paymentCardLevel = ProfileStatusLevel.WARNING
            }
        }
        else {
            // A user without a payment method, or a null user, always gets WARNING.
            paymentCardText = view?.getContext()?.getString(R.string.card_not_added_notice) ?: ""
            paymentCardLevel = ProfileStatusLevel.WARNING
        }
        return Pair(paymentCardText, paymentCardLevel)
    }

    /*
     * Sign out
     */

    override fun showLoading() {
        // Completion and error both call startAuthentication, so the view step runs whether or not
        // the logout request succeeded.
        disposables = DisposableUtils.add(disposables,
                bysykkelService.logout().subscribeWith(object : DisposableObserver<Boolean>() {
                    override fun onComplete() {
                        startAuthentication()
                    }

                    override fun onError(e: Throwable) {
                        startAuthentication()
                    }

                    override fun onNext(result: Boolean) {
                        // onNext is followed by either onError or onComplete, the session is cleared there
                    }
                }))
    }

    /**
     * Returns the result of the view call, or null when no view is attached.
     */
    private fun startAuthentication() = view?.hideBikeHistory()

    /*
     * Renew subscription
     */

    private fun firstRenewal(user: User): ProductRenewal? = user.productRenewals.getOrNull(0)

    /**
     * The price is formatted by CurrencyFormatter and the date by the medium date format, not by
     * the date-time format.
     */
    private fun nextRenewalText(context: Context, scheduled: ProductRenewalScheduled): String =
            context.getString(R.string.renewal_next_scheduled,
                    CurrencyFormatter.format(scheduled.product.price), formatDate(scheduled.scheduledAt))

    /**
     * Builds the confirmation for the choice stored by the last render, and ABSENT shows nothing.
     * Both branches return early when no context is available.
     */
    override fun showEmpty() {
        when (renewalState) {
            RenewalCta.ENABLE_RENEWAL -> {
                val context = view?.getContext() ?: return
                val title = context.getString(R.string.renewal_enabling_confirmation_title)
                val message = when (subscriptionViewType()) {
                    // For an activated subscription, the enable confirmation presents the current
                    // product's price and the subscription's activeTo as the next renewal date.
                    // The `?: ""` covers a subscription that has since become null.
                    SubscriptionViewType.RELATIVE_ACTIVATED_SUBSCRIPTION -> user?.subscription?.let { subscription ->
                        context.getString(R.string.renewal_next_scheduled,
                                CurrencyFormatter.format(subscription.product!!.price),
                                formatDate(subscription.activeTo))
                    }
                    SubscriptionViewType.RELATIVE_PENDING_SUBSCRIPTION ->
                        context.getString(R.string.subscription_renewal_scheduled_after_activation)
                    else -> ""
                }
                view?.showNameDialog(title, message ?: "")
            }
            RenewalCta.DISABLE_RENEWAL -> {
                val context = view?.getContext() ?: return
                val title = context.getString(R.string.renewal_disabling_confirmation_title)
                // Only relative subscriptions get an explanatory message. Any other type sends an
                // empty message under the title.
                val message = when (subscriptionViewType()) {
                    SubscriptionViewType.RELATIVE_PENDING_SUBSCRIPTION ->
                        context.getString(R.string.subscription_still_pending)
                    SubscriptionViewType.RELATIVE_ACTIVATED_SUBSCRIPTION ->
                        context.getString(R.string.subscription_still_active_until,
                                formatDate(user?.subscription?.activeTo))
                    else -> ""
                }
                view?.showNameDialog(title, message)
            }
            else -> {}
        }
    }

    /**
     * Enabling uses the current subscription's product id, while disabling uses the product id of
     * the first renewal. The two actions can therefore target different products.
     */
    override fun hideLoading() {
        when (renewalState) {
            RenewalCta.ENABLE_RENEWAL -> {
                // If the id chain is null, the request is skipped and only a warning is logged.
                user?.subscription?.product?.id?.let { productId -> setRenewal(id = productId, enable = true) }
                        ?: Timber.w("Enabling renewal failed: productId is not available")
            }
            RenewalCta.DISABLE_RENEWAL -> {
                user?.let {
                    // The inner elvis handles a missing renewal or product id, and the outer one
                    // handles a missing user.
                    firstRenewal(it)?.product?.id?.let { productId -> setRenewal(id = productId, enable = false) }
                            ?: Timber.w("Disabling renewal failed: productId is not available")
                } ?: Timber.w("Disabling renewal failed: user is not available")
            }
            else -> {}
        }
    }

    /**
     * Two view calls are made before the request starts, and each callback begins with
     * view.clearInputs.
     */
    private fun setRenewal(id: String, enable: Boolean) {
        view?.showPaymentMethods()
        view?.showLanguageSettings()
        // subscribe with a SingleObserver returns nothing, so the disposable is captured in
        // onSubscribe to let onAction cancel it.
        this.bysykkelService.updateProductRenewal(id, enable).subscribe(object : SingleObserver<List<ProductRenewal>> {
            override fun onSubscribe(d: Disposable) {
                disposables = DisposableUtils.add(disposables, d)
            }

            // Updates the user held in DataModelStore, not the `user` field, then copies it in
            // with setUserFrom. Re-rendering recomputes `renewalState`. For example, if enabling
            // returns a list starting with a ProductRenewalScheduled for an activated
            // subscription, the choice becomes DISABLE_RENEWAL.
            override fun onSuccess(productRenewals: List<ProductRenewal>) {
                view?.clearInputs()
                Timber.d("Auto-renewal " + (if (enable) "enabled" else "disabled") + ". New size: " + productRenewals.size)
                // The renewals list is assigned on the stored object in place before it is stored
                // again.
                val user = DataModelStore.getInstance().user
                if (user != null) {
                    user.productRenewals = productRenewals
                    setUserFrom(user)
                    DataModelStore.getInstance().setUser(user)
                    renderSubscription(user, subscriptionViewType())
                } else {
                    Timber.w("Could not update renewals on cached user - it is null")
                }
            }

            override fun onError(e: Throwable) {
                view?.clearInputs()
                view?.hideEmptyGiveAways()
                // A server error shows its own message, or "" when the message is null. A platform
                // error shows its localized description, which needs a context. Anything else
                // shows the generic error string.
                when (e) {
                    is UpdateProductRenewalServerError -> view?.showSubtitle(e.message ?: "")
                    is UipPlatformError -> {
                        view?.getContext()?.let { context ->
                            view?.showSubtitle(e.getLocalizedErrorDescription(context))
                        }
                    }
                    else -> {
                        view?.getContext()?.let {
                            view?.showSubtitle(it.getString(R.string.error_generic))
                        }
                    }
                }
            }
        })
    }

    /*
     * OBOS Give away section
     */

    override fun showGiveAwayDialog(giveAway: ObosGiveAway, email: String, onSuccess: () -> Unit, onError: () -> Unit) {
        // The server responds with an updated user, and onNext handles it.
        disposables = DisposableUtils.add(disposables,
                this.bysykkelService.useGiveaway(giveAway.id, email)
                        .subscribeWith(object : DisposableObserver<User>() {
                            override fun onComplete() {
                            }

                            override fun onError(e: Throwable) {
                                Timber.w("Sharing OBOS giveaway failed")
                                onError.invoke()
                            }

                            // The store is written first, then setUserFrom runs so initObosSection
                            // sees the new give-away list. That lets showGiveAwayCount display the
                            // reduced count after the caller's onSuccess.
                            override fun onNext(user: User) {
                                DataModelStore.getInstance().setUser(user)
                                Timber.d("OBOS giveaway shared!")
                                setUserFrom(user)
                                onSuccess()
                                initObosSection(isObosMember = true, userHasObosFunctionality = true)
                            }
                        }))
    }

    /**
     * Re-reads the cached user and refreshes only the payment line and the partner card section.
     * The subscription section is not re-rendered.
     */
    override fun showContent() {
        setUserFrom(DataModelStore.getInstance().user)
        showProfile(user)
        user?.let { showMilanAtmCard(user = it) }
    }

    override fun dismissDialog() {
    }

    override fun hideProgress() {
        view?.showNoSubscription()
    }

    override fun showOffer() {
        view?.hideRenewalButton()
    }

    override fun showMessage() {
        view?.showGiveAwayList()
    }

    override fun showProgress() {
        view?.hideSubscriptionInfo()
    }

    /*
     * Billing and support
     */

    override fun showOfferList() {
        view?.showRenewalEnabled()
    }

    /*
     * OBOS
     */

    private fun initObosSection(isObosMember: Boolean, userHasObosFunctionality: Boolean) {
        // Without a context the method returns before any view call, leaving that section as it
        // was.
        if (view?.getContext() == null) {
            return
        }

        // Users without access get a single hide call, and every other step below is skipped.
        if (!userHasObosFunctionality) {
            view?.hideDeleteConfirmation()
            return
        }

        view?.hideAccountSettings()
        view?.showDeleteConfirmation()
        view?.hideLanguageSettings()

        // Members see their remaining give-away count. Non-members see a prompt to connect their
        // membership.
        if (isObosMember) {
            view?.showRetryButton()
            view?.showSubscriptionDays(R.string.obos_description_for_members)
            showGiveAwayCount()
        } else {
            view?.showSubscriptionPrice()
            view?.showSubscriptionDays(R.string.obos_description)
            // The context was checked non-null at the start of this call, which the `!!` depends
            // on.
            view?.showTitle(view?.getContext()!!.getString(R.string.connect_obos_membership))
        }
    }

    /**
     * The count is converted to a string and passed as the format argument, so the template
     * receives text, not an Int.
     */
    private fun giveAwayText(remaining: Int): String {
        return view?.getContext()?.getString(R.string.give_away_obos_daypass_n_remain, "" + remaining) ?: ""
    }

    private fun showGiveAwayCount() {
        // With no give-aways left, showSignOutDone is called instead of a count title.
        if (obosGiveAways.isNotEmpty()) {
            view?.showTitle(giveAwayText(obosGiveAways.size))
        } else {
            view?.showSignOutDone()
        }
    }

    /**
     * Requires a non-null `user`, because the `!!` on the next line throws otherwise.
     */
    override fun hideInfo() {
        // Members get to share a give-away, others get their membership looked up
        if (user!!.isObosMember()) {
            // A member with zero remaining give-aways gets no view call at all. Otherwise the
            // first give-away in the list is offered along with the count text.
            val remaining = obosGiveAways.size
            if (remaining > 0) {
                view?.showGiveAwayItem(remaining, obosGiveAways[0], giveAwayText(remaining))
            }
        } else {
            // Non-members get progress calls first, then createObosIntegration reports one of
            // three outcomes through the lambdas. Success re-initialises the section as a member,
            // and both failure paths show a message and a retry title.
            view?.showSignOutDone()
            view?.showPoints(R.string.searching_for_your_number_at_obos)
            createObosIntegration(onCreateObosSuccess = {
                initObosSection(isObosMember = true, userHasObosFunctionality = true)
            }, onMissingMembershipId = {
                view?.showDeleteConfirmation()
                view?.showGiftCount(R.string.phone_number_not_obos_member)
                if (view?.getContext() != null) {
                    view?.showTitle(view?.getContext()!!.getString(R.string.try_again))
                }
            }, onCreateObosError = {
                view?.showDeleteConfirmation()
                view?.showGiftCount(R.string.obos_something_went_wrong)
                if (view?.getContext() != null) {
                    view?.showTitle(view?.getContext()!!.getString(R.string.try_again))
                }
            })
        }
    }

    /**
     * On success the section is re-initialised as a non-member. On failure the member layout,
     * count and retry button are restored alongside an error message.
     */
    override fun hideEmpty() {
        view?.showSubscriptionPrice()
        view?.showSignOutDone()
        view?.showPoints(R.string.disconnecting_obos_membership)
        deleteObosIntegration(onDeleteObosSuccess = {
            initObosSection(isObosMember = false, userHasObosFunctionality = true)
        }, onDeleteObosError = {
            view?.showDeleteConfirmation()
            view?.showGiftCount(R.string.obos_something_went_wrong)
            showGiveAwayCount()
            view?.showRetryButton()
        })
    }

    /**
     * Connects the user's OBOS membership.
     */
    private fun createObosIntegration(
            onCreateObosSuccess: () -> Unit,
            onMissingMembershipId: () -> Unit, onCreateObosError: () -> Unit
    ) {
        // Each outcome is reported through exactly one of the three callbacks.
        disposables = DisposableUtils.add(disposables,
                this.bysykkelService.connectObosMembership()
                        .subscribeWith(object : DisposableObserver<User>() {
                            override fun onComplete() {
                            }

                            override fun onError(e: Throwable) {
                                Timber.w("OBOS integration failed")
                                // Only the unknown-phone-number server code counts as a missing
                                // membership. Every other failure, including other platform
                                // errors, goes to the generic error callback.
                                if (e is UipPlatformError &&
                                        e.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN) {
                                    onMissingMembershipId()
                                } else {
                                    onCreateObosError()
                                }
                            }

                            // The store and fields are updated before the success callback runs,
                            // so the callback renders from the new user.
                            override fun onNext(user: User) {
                                DataModelStore.getInstance().setUser(user)
                                Timber.d("OBOS integration created")
                                setUserFrom(user)
                                onCreateObosSuccess()
                            }
                        }))
    }

    /**
     * Disconnects the user's OBOS membership.
     */
    private fun deleteObosIntegration(
            onDeleteObosSuccess: () -> Unit,
            onDeleteObosError: () -> Unit
    ) {
        // Follows the same store, fields, then callback order as createObosIntegration. The single
        // error callback covers every failure.
        disposables = DisposableUtils.add(disposables,
                this.bysykkelService.disconnectObosMembership()
                        .subscribeWith(object : DisposableObserver<User>() {
                            override fun onComplete() {
                            }

                            override fun onError(e: Throwable) {
                                Timber.w("Deleting OBOS integration failed")
                                onDeleteObosError.invoke()
                            }

                            // Writing the returned user back keeps the membership status read by
                            // isObosMember in step with the server.
                            override fun onNext(user: User) {
                                DataModelStore.getInstance().setUser(user)
                                Timber.d("OBOS integration deleted")
                                setUserFrom(user)
                                onDeleteObosSuccess()
                            }
                        }))
    }

    override fun showInfo() {
        view?.hideDeleteAccount()
    }

    /*
     * Milan ATM Card section
     */

    private fun showMilanAtmCard(user: User) {
        // The section is only shown when the Milan ATM partner is available
        val partner = DataModelStore.getInstance().partners.firstOrNull { it.partnerId == PartnerId.MILAN_ATM }
        // The section appears only when DataModelStore lists a partner with id
        // PartnerId.MILAN_ATM. Otherwise showLogoutDialog is the only call.
        partner?.let {
            view?.hideRetryButton()
            view?.showSubscriptionOptions()

            // The second check is whether the current subscription's product includes that same
            // partner. If it does not, showSubscriptionLoading and hideTitle run instead.
            val partnerProduct = user.subscription?.product?.partners?.firstOrNull { it.partnerId == PartnerId.MILAN_ATM }
            partnerProduct?.let {
                view?.hideSubscriptionCard()
                // Takes the first partner account that is a MilanAtmCard, and the safe cast gives
                // null when there is none.
                val card = user.partnerAccounts.firstOrNull { it is MilanAtmCard } as? MilanAtmCard
                // A found card shows its serial number, and an invalid card adds
                // hideLoadingIndicator. showBikeHistory runs only when no card exists, because the
                // `if` without `else` still yields Unit.
                card?.let {
                    view?.showGreeting(card.serialNumber)
                    if (!card.isValid) {
                        view?.hideLoadingIndicator()
                    }
                } ?: view?.showBikeHistory()
                // Returning Unit keeps this lambda's result non-null. Otherwise a null from a
                // `view?.` call with a detached view would also trigger the fallback run block.
                // The Unit further down serves the same purpose for the outer let.
                Unit
            }
            ?: run {
                view?.showSubscriptionLoading()
                view?.hideTitle()
            }
            Unit
        }
        ?: run {
            view?.showLogoutDialog()
        }
    }
}
