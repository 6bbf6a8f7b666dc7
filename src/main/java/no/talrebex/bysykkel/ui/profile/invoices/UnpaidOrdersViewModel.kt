/*
 * Loads the user's orders page by page and exposes them to the screen through LiveData. Orders
 * whose payment failed are kept as pending, and completed or cancelled orders as completed;
 * pending orders are listed first. updatePayoffState turns the failed orders and the stored user's
 * payment method into the payoff section's text and buttons, and into the action each click runs.
 * When the primary action is a payoff, the service returns the orders being processed and each one
 * is polled for its payment outcome. The lists, the section and the user's unpaid flag are
 * refreshed when polling ends or fails, and every Rx subscription goes into one container that
 * onCleared disposes.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.AsyncProcessCompleted
import no.talrebex.bysykkel.model.AsyncProcessCompletion
import no.talrebex.bysykkel.model.AsyncProcessCompletionPending
import no.talrebex.bysykkel.model.AsyncProcessCompletionPostponed
import no.talrebex.bysykkel.model.AsyncProcessFailed
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.OrderStatus
import no.talrebex.bysykkel.model.PaginationInfo
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.support.TextWithFormat
import no.talrebex.bysykkel.util.SingleLiveEvent
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Construction starts the order load at once from init, so observers see the loading flags without
 * any call.
 */
class UnpaidOrdersViewModel

constructor(
    private val bysykkelService: TripRepository
) : ViewModel() {

    companion object {
        /**
         * Used both as the page size and as the offset step in fetchOrderPage: page n starts at n
         * * 200, so page 2 starts at offset 400.
         */
        private const val ONE_REQUEST_LIMIT = 200
        private const val MAX_PAGES = 5

        private const val TAKE_POLL_COUNT = 6L // 6 attempts, 3 s apart
        /**
         * Because interval starts at 0, the six ticks fall at 0, 3, 6, 9, 12 and 15 s, so an order
         * is checked for about 15 s before polling gives up on it.
         */
        private const val POLL_INTERVAL_SEC = 3L
    }

    // Reassigned with whatever DisposableUtils.add returns, so onCleared disposes the container
    // held last.
    private var disposables = CompositeDisposable()

    // Chosen by updatePayoffState and read by onPrimaryClicked; it stays UNDEFINED, which makes
    // clicks do nothing, until a failed order has been seen.
    private var paymentAction: PaymentAction = PaymentAction.UNDEFINED
    private var secondaryAction: SecondaryAction = SecondaryAction.UNDEFINED

    // Orders

    private var pendingOrders = listOf<OrderInfo>()
    // pendingOrders above holds the payment-failed orders, and during a payoff the orders being
    // processed. This list holds COMPLETED or CANCELLED orders, and refreshOrderLists puts newly
    // finished ones at its front.
    private var completedOrders = listOf<OrderInfo>()

    val showOrdersInfo = MutableLiveData<Boolean>(false)

    // Set to pendingOrders + completedOrders after every change to either list, so pending orders
    // always come first.
    private val ordersInfo = MutableLiveData<List<OrderInfo>>(listOf())

    val ordersInfoLiveData: LiveData<List<OrderInfo>> = ordersInfo

    val isLoading = MutableLiveData<Boolean>(false)

    val showEmptyListExplanation = MutableLiveData<Boolean>(false)

    val messageResId = MutableLiveData<Int>()

    val showPayoffSection = MutableLiveData<Boolean>(false)

    val showPaymentWarning = MutableLiveData<Boolean>(false)

    // HIDDEN_FOR_PROGRESS is set while a payoff request runs; HIDDEN is set when there is nothing
    // to pay.
    val buttonVisibility = MutableLiveData<ButtonVisibility>(ButtonVisibility.HIDDEN)

    // Set true only together with the secondary Change card action, when the user has an unexpired
    // card.
    val showPayButton = MutableLiveData<Boolean>(false)

    val showPayoffProgress = MutableLiveData<Boolean>(false)

    val unpaidOrdersSummary = MutableLiveData<UnpaidOrdersSummary>(UnpaidOrdersSummary(0, 0.0))

    val warningMessage = MutableLiveData<TextWithFormat>(TextWithFormat())

    val buttonTextResId = MutableLiveData<Int>()

    val secondaryButtonTextResId = MutableLiveData<Int>()

    val errorResIdEvent = SingleLiveEvent<Int>()

    val platformErrorEvent = SingleLiveEvent<UipPlatformError>()

    val cardNavigationEvent = SingleLiveEvent<Boolean>()

    init {
        loadOrders()
    }

    // Hides every part of the payoff section, including the progress indicator.
    private fun hidePayoffSection() {
        showPayoffSection.value = false
        showPaymentWarning.value = false
        buttonVisibility.value = ButtonVisibility.HIDDEN
        showPayButton.value = false
        showPayoffProgress.value = false
    }

    private fun navigateToCard() {
        cardNavigationEvent.value = true
    }

    // isOnline reads the session's logged-in state; when it is false, no request is made and only
    // the no-connection message is shown. Otherwise the primary button is hidden and progress is
    // shown while the request runs.
    private fun startPayoff() {
        val isOnline = isOnline()
        if (isOnline) {
            buttonVisibility.value = ButtonVisibility.HIDDEN_FOR_PROGRESS
            showPayButton.value = false
            showPayoffProgress.value = true

            val disposable = bysykkelService.payoffUnpaidOrders()
                .subscribe(::onPayoffOrdersFetched, ::onPayoffFailed)
            disposables = DisposableUtils.add(disposables, disposable)
        } else {
            Timber.d("No network. Cannot payoff.")
            showErrorMessage(R.string.reachability_no_connection)
        }
    }

    // The returned orders replace the pending list wholesale, so a failed order the service did
    // not return drops out of the list. The screen shows the new list before polling begins.
    private fun onPayoffOrdersFetched(pendingOrders: List<OrderInfo>) {
        Timber.d("Unpaid orders pay off triggered: ${pendingOrders.size} to process")
        this.pendingOrders = pendingOrders
        ordersInfo.value = pendingOrders + completedOrders
        showEmptyListExplanation.value = false
        showOrdersInfo.value = true

        pollPayOffCompletion(pendingOrders, ::onOrderCompletionUpdated, ::onPollingFailed, ::onPollingComplete)
    }

    // The pending list is untouched, so updatePayoffState restores the same buttons. A
    // UipPlatformError goes to its own event; any other error gets a generic message.
    private fun onPayoffFailed(e: Throwable) {
        Timber.w(e, "Unpaid orders pay off trigger failed")

        showPayoffProgress.value = false
        updatePayoffState()

        if (e is UipPlatformError) {
            postPlatformError(e)
        } else {
            showErrorMessage(R.string.something_went_wrong_try_later)
        }
    }

    // flatMapSingle polls all orders at once and emits each result as it arrives, in completion
    // order. One failing poll ends the whole stream through onError, and onComplete runs only
    // after every order has produced a result.
    private fun pollPayOffCompletion(
        pendingOrders: List<OrderInfo>,
        onNext: (newlyCompleted: OrderInfo) -> Unit,
        onError: (e: Throwable) -> Unit,
        onComplete: () -> Unit
    ) {
        val disposable = Observable.fromIterable(pendingOrders)
            .flatMapSingle(::pollOrderCompletion)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext, onError, onComplete)
        disposables = DisposableUtils.add(disposables, disposable)
    }

    // Swaps in the entry with the same orderToken and keeps the others, so updated orders stay in
    // pending until refreshOrderLists moves the finished ones. idFrag is only for the log: a token
    // "ab-cd" logs as "...-ab".
    private fun onOrderCompletionUpdated(info: OrderInfo) {
        val idFrag = info.orderToken.split("-").first()
        pendingOrders = pendingOrders
            .map {
                if (it.orderToken == info.orderToken) {
                    Timber.d("Order ...-$idFrag is updated to ${info.orderStatus}")
                    info
                } else {
                    it
                }
            }
        ordersInfo.value = pendingOrders + completedOrders
    }

    // Orders that got no result are still PENDING_PAYMENT, so they are marked failed before the
    // lists are split. Results already applied by onOrderCompletionUpdated are kept. The steps run
    // in this order because each one reads the pendingOrders left by the step before it.
    private fun onPollingFailed(e: Throwable) {
        Timber.w(e, "Polling orders after paying off initiated failed")
        showPayoffProgress.value = false

        markPendingAsFailed()
        refreshOrderLists()
        updatePayoffState()
        updateUnpaidOrdersFlag()

        if (e is UipPlatformError) {
            postPlatformError(e)
        } else {
            showErrorMessage(R.string.something_went_wrong_try_later)
        }
    }

    // Same sequence as the failure path but without marking: an order that polling gave up on
    // keeps the status it had, because pollOrderCompletion falls back to the unchanged order.
    private fun onPollingComplete() {
        showPayoffProgress.value = false
        refreshOrderLists()
        updatePayoffState()
        updateUnpaidOrdersFlag()
    }

    // Example: pending [A COMPLETED, B PAYMENT_FAILED] and completed [C] become pending [B] and
    // completed [A, C].
    private fun refreshOrderLists() {
        val finishedOrderPredicate = finishedOrderPredicate()
        completedOrders = pendingOrders.filter(finishedOrderPredicate) + completedOrders
        pendingOrders = pendingOrders.filterNot(finishedOrderPredicate)
        ordersInfo.value = pendingOrders + completedOrders
    }

    // The flag is true when at least one pending order is PAYMENT_FAILED. It is written onto the
    // stored user object, which is then passed back to the store's setUser.
    private fun updateUnpaidOrdersFlag() {
        val hasUnpaidOrders = pendingOrders.count(failedOrderPredicate()) > 0
        val store = DataModelStore.getInstance()
        store.setUser(store.user?.apply { this.hasUnpaidOrders = hasUnpaidOrders })
    }

    // Only PENDING_PAYMENT entries change, copied with PAYMENT_FAILED. ordersInfo is not set here;
    // the caller's refreshOrderLists sets it.
    private fun markPendingAsFailed() {
        pendingOrders = pendingOrders
            .map {
                if (it.orderStatus == OrderStatus.PENDING_PAYMENT) {
                    it.copy(orderStatus = OrderStatus.PAYMENT_FAILED)
                } else {
                    it
                }
            }
    }

    private fun failedOrderPredicate(): (OrderInfo) -> Boolean = { it.orderStatus == OrderStatus.PAYMENT_FAILED }

    // Finished means COMPLETED or CANCELLED; PAYMENT_FAILED counts as unpaid and stays pending.
    private fun finishedOrderPredicate(): (OrderInfo) -> Boolean = {
        it.orderStatus == OrderStatus.COMPLETED || it.orderStatus == OrderStatus.CANCELLED
    }

    // Each tick that passes the online filter starts a completion check, and switchMapSingle drops
    // an older check still in flight when a new tick arrives. Pending and postponed results are
    // skipped, so first takes the first completed or failed result; if none comes within six
    // ticks, the order is returned unchanged. An error from a check or from the mapping fails the
    // Single.
    private fun pollOrderCompletion(orderInfo: OrderInfo): Single<OrderInfo> {
        return Observable.interval(0, POLL_INTERVAL_SEC, TimeUnit.SECONDS)
            .take(TAKE_POLL_COUNT)
            .filter(::IsOnline)
            .switchMapSingle { checkPaymentCompletion(orderInfo, it) }
            .flatMapMaybe { completion -> mapCompletionToOrder(orderInfo, completion) }
            .first(orderInfo)
    }

    // The tick value is unused: every tick asks about the same token with the ORDER document type.
    private fun checkPaymentCompletion(orderInfo: OrderInfo, it: Long) =
        bysykkelService.getPaymentProcessCompletion(orderInfo.orderToken, PaymentDocumentType.ORDER)

    // Has the Long parameter that filter needs and ignores the tick.
    private fun IsOnline(it: Long) = isOnline()

    // A completed result also takes the completion time as the order's date, while a failed result
    // changes only the status. Any other completion subtype throws, which fails that order's poll
    // and with it the whole payoff polling.
    private fun mapCompletionToOrder(
        orderInfo: OrderInfo,
        completion: AsyncProcessCompletion
    ): Maybe<OrderInfo> {
        return when(completion) {
            is AsyncProcessCompletionPending, is AsyncProcessCompletionPostponed -> Maybe.empty()
            is AsyncProcessCompleted -> Maybe.just(
                orderInfo.copy(
                    orderStatus = OrderStatus.COMPLETED,
                    date = completion.completedAt
                )
            )
            is AsyncProcessFailed -> Maybe.just(
                orderInfo.copy(
                    orderStatus = OrderStatus.PAYMENT_FAILED
                )
            )
            else -> {
                throw IllegalStateException("Payoff polling error: unknown AsyncProcess type")
            }
        }
    }

    // Resets the visible state and marks loading. Pages are appended in order to one local list,
    // which is handled only once the stream completes.
    private fun loadOrders() {
        showEmptyListExplanation.value = false
        showOrdersInfo.value = false
        showPayoffSection.value = false
        isLoading.value = true

        val listOfOrders = mutableListOf<OrderInfo>()
        // Up to MAX_PAGES pages of ONE_REQUEST_LIMIT orders are requested, so at most 1000 orders
        // load. takeUntil lets the page whose hasNextPage is false pass through, then stops.
        // concatMapSingle asks for one page at a time, so an empty later page can't end the load first.
        val disposable = Observable.range(0, MAX_PAGES)
            .concatMapSingle(::fetchOrderPage)
            .takeUntil(::isLastPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ appendPage(listOfOrders, it) }, ::onOrdersLoadFailed) {
                onOrdersLoaded(
                    listOfOrders
                )
            }
        disposables = DisposableUtils.add(disposables, disposable)
    }

    // Reports SessionState.isLoggedIn(); the payoff and polling code use it as their connectivity
    // check.
    private fun isOnline(): Boolean {
        return SessionState.isLoggedIn()
    }

    private fun isLastPage(it: Pair<PaginationInfo, List<OrderInfo>>) = !it.first.hasNextPage

    // The page index times ONE_REQUEST_LIMIT gives the offset: index 1 requests offset 200 with
    // limit 200.
    private fun fetchOrderPage(it: Int): Single<Pair<PaginationInfo, List<OrderInfo>>> {
        return bysykkelService.getOrders(it * ONE_REQUEST_LIMIT, ONE_REQUEST_LIMIT)
    }

    // Runs after observeOn, so the shared list is only touched on the main thread.
    private fun appendPage(
        listOfOrders: MutableList<OrderInfo>,
        it: Pair<PaginationInfo, List<OrderInfo>>
    ) { listOfOrders += it.second }

    private fun showErrorMessage(resId: Int) {
        errorResIdEvent.value = resId
    }

    // Pages already appended are not shown: both lists are cleared and the could-not-load message
    // replaces them.
    private fun onOrdersLoadFailed(e: Throwable) {
        isLoading.value = false
        showOrdersInfo.value = false

        pendingOrders = listOf()
        completedOrders = listOf()
        ordersInfo.value = listOf()

        messageResId.value = R.string.could_not_load_content
        showEmptyListExplanation.value = true
    }

    private fun postPlatformError(e: UipPlatformError) {
        platformErrorEvent.value = e
    }

    // Only PAYMENT_FAILED orders become pending and only COMPLETED or CANCELLED ones become
    // completed. Orders with any other status, such as PENDING_PAYMENT, are in neither list. On an
    // empty load the payoff section stays as loadOrders left it.
    private fun onOrdersLoaded(listOfOrders: List<OrderInfo>) {
        isLoading.value = false
        if (listOfOrders.isEmpty()) {
            showOrdersInfo.value = false

            pendingOrders = listOf()
            completedOrders = listOf()
            ordersInfo.value = listOf()

            messageResId.value = R.string.profile_payments_receipts_empty
            showEmptyListExplanation.value = true
        } else {
            showEmptyListExplanation.value = false
            showOrdersInfo.value = true

            pendingOrders = listOfOrders.filter(failedOrderPredicate())
            completedOrders = listOfOrders.filter(finishedOrderPredicate())
            ordersInfo.value = pendingOrders + completedOrders
            updatePayoffState()
        }
        Timber.d("Loaded orders: %s, failed: %s, completed: %s", listOfOrders.size, pendingOrders.size, completedOrders.size)
    }

    // Example: failed orders costing 25.0 and 15.5 give a summary of (2, 40.5). An expired method
    // leads to Change card alone; a valid card leads to Pay plus a secondary Change card; no user
    // or no method leads to Add card.
    private fun updatePayoffState() {
        val failedOrders = pendingOrders
            .filter(failedOrderPredicate())

        if (failedOrders.isEmpty()) {
            hidePayoffSection()
        } else {
            val unpaidOrdersCount = failedOrders.size
            val totalUnpaidAmount = failedOrders.fold(0.0) { acc, order ->
                acc + order.itemCost
            }
            showPayoffProgress.value = false
            unpaidOrdersSummary.value = UnpaidOrdersSummary(unpaidOrdersCount, totalUnpaidAmount)
            showPayoffSection.value = true

            val user = DataModelStore.getInstance().user
            if (user != null && user.hasPaymentMethod()) {
                if (user.paymentMethodExpired()) {
                    // Show expired card warning
                    warningMessage.value = TextWithFormat(R.string.unlock_message_payment_card_expired)
                    showPaymentWarning.value = true

                    // Show "Change card" button
                    paymentAction = PaymentAction.CHANGE_CARD
                    buttonTextResId.value = R.string.change_card
                    buttonVisibility.value = ButtonVisibility.VISIBLE

                    // Other buttons are hidden
                    secondaryAction = SecondaryAction.UNDEFINED
                    showPayButton.value = false
                } else {
                    // Show card details
                    val card = user.paymentMethod as CardPaymentMethod
                    // The unexpired method is cast to CardPaymentMethod, and its brand and last
                    // four digits are the format arguments of the charge message.
                    warningMessage.value = TextWithFormat(
                        R.string.complete_purchase_we_will_charge,
                        arrayOf(card.displayBrand, card.last4Digits)
                    )
                    showPaymentWarning.value = true

                    // Show "Pay" button
                    paymentAction = PaymentAction.PAYOFF
                    buttonTextResId.value = R.string.pay
                    buttonVisibility.value = ButtonVisibility.VISIBLE

                    // Show secondary "Change card" button
                    secondaryAction = SecondaryAction.CHANGE_CARD
                    secondaryButtonTextResId.value = R.string.change_card
                    showPayButton.value = true // show changeButton
                }
            } else {
                // Show missing card warning
                warningMessage.value = TextWithFormat(R.string.card_not_added_longer)
                showPaymentWarning.value = true

                // Show "Add card" button
                paymentAction = PaymentAction.ADD_CARD
                buttonTextResId.value = R.string.add_card
                buttonVisibility.value = ButtonVisibility.VISIBLE

                // Hide secondary button
                secondaryAction = SecondaryAction.UNDEFINED
                showPayButton.value = false
            }
        }
    }

    // Recomputes only the payoff section from the lists in memory and the user now in the store;
    // no orders are fetched.
    fun refresh() {
        updatePayoffState()
    }

    // ADD_CARD and CHANGE_CARD lead to the same card navigation event.
    fun onPrimaryClicked() {
        when (paymentAction) {
            PaymentAction.ADD_CARD, PaymentAction.CHANGE_CARD -> navigateToCard()
            PaymentAction.PAYOFF -> startPayoff()
            PaymentAction.UNDEFINED -> {}
        }
    }

    fun onSecondaryClicked() {
        when (secondaryAction) {
            SecondaryAction.CHANGE_CARD -> navigateToCard()
            SecondaryAction.UNDEFINED -> {}
        }
    }

    // Disposes the container last stored in disposables, which stops any loading, payoff or
    // polling subscription still running.
    override fun onCleared() {
        DisposableUtils.dispose(disposables)
    }

    private enum class PaymentAction {
        PAYOFF, ADD_CARD, CHANGE_CARD, UNDEFINED
    }

    private enum class SecondaryAction {
        CHANGE_CARD, UNDEFINED
    }

    // Public because the public buttonVisibility LiveData carries it.
    enum class ButtonVisibility {
        VISIBLE, HIDDEN_FOR_PROGRESS, HIDDEN
    }

    // Equality compares the count exactly and the amounts with Double.compareTo, so NaN equals NaN
    // and 0.0 differs from -0.0. hashCode uses Double.hashCode, which agrees with that equality.
    class UnpaidOrdersSummary(val unpaidOrdersCount: Int, val totalUnpaidAmount: Double) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is UnpaidOrdersSummary) return false

            if (unpaidOrdersCount != other.unpaidOrdersCount) return false
            if (totalUnpaidAmount.compareTo(other.totalUnpaidAmount) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = unpaidOrdersCount
            result = 31 * result + totalUnpaidAmount.hashCode()
            return result
        }

        override fun toString(): String {
            return "UnpaidOrdersWarningSummary(unpaidOrdersCount=$unpaidOrdersCount, totalUnpaidAmount=$totalUnpaidAmount)"
        }

    }
}
