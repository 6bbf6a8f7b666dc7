/*
 * Loads the signed-in user's invoices page by page, splits them into invoices awaiting payment and
 * invoices in a settled or controlled status, and drives the unpaid-invoice pay bar, the payment
 * flow and one-shot UI events through LiveData. On load, the flow runs loadInvoices, then
 * splitInvoiceFilters, then updateInvoiceMap, then updateUiState. A payment runs payInvoices,
 * which requests a charge for each invoice in turn, polls when a confirmation session is returned,
 * and writes each result back with replaceInvoice. invoicesById is the shared source for
 * invoiceList, while awaitingPaymentInvoices and controlledInvoices are snapshots that must be
 * re-split after changes. updateUiState sets paymentAction and secondaryAction, which decide what
 * the buttons do later.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.TimeUnit

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.support.TextWithFormat
import no.talrebex.bysykkel.util.CurrencyFormatter
import no.talrebex.bysykkel.util.SingleLiveEvent
import no.talrebex.bysykkel.model.AsyncProcessCompleted
import no.talrebex.bysykkel.model.AsyncProcessCompletionPending
import no.talrebex.bysykkel.model.AsyncProcessCompletionPostponed
import no.talrebex.bysykkel.model.AsyncProcessFailed
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.ChargeCompleted
import no.talrebex.bysykkel.model.ConfirmationSessionStripe
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.InvoiceStatus
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentIntentServerError
import no.talrebex.bysykkel.model.PenaltyInvoice
import no.talrebex.bysykkel.model.TripInvoice
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.type.PaymentError

import timber.log.Timber

/**
 * Loading starts as soon as the instance is built. All repository calls go through
 * bysykkelService, and their subscriptions are held until onCleared.
 */
class UnpaidInvoicesViewModel(private val bysykkelService: TripRepository) : ViewModel() {

    /* region Classes nested */
    companion object

    /**
     * Chosen by updateUiState from the stored user's card state and read by
     * onPaymentActionClicked. UNDEFINED, which is also the starting value, makes the button do
     * nothing.
     */
    private enum class PaymentAction {
        PAY_NOW,
        ADD_CARD,
        CHANGE_CARD,
        UNDEFINED
    }

    /**
     * CHANGE_CARD is set only when the user has a card that is not expired. In every other case it
     * is UNDEFINED.
     */
    private enum class SecondaryAction {
        CHANGE_CARD,
        UNDEFINED
    }

    /**
     * Example: two awaiting invoices costing 25.0 and 40.0 give (2, 65.0).
     */
    data class UnpaidInvoicesWarningSummary(
        val unpaidInvoicesCount: Int,
        val totalUnpaidAmount: Double
    )

    /**
     * HIDDEN_FOR_PROGRESS is used only while a payment runs. HIDDEN means there is nothing unpaid
     * to show.
     */
    enum class ContentVisibility {
        VISIBLE,
        HIDDEN_FOR_PROGRESS,
        HIDDEN
    }


    /**
     * Sent from onInvoiceCardClicked instead of paying at once. cardMask carries only the card's
     * last four digits.
     */
    data class SingleInvoicePaymentConfirmationEvent(
        val invoiceId: String,
        val formattedCost: String,
        val cardMask: String
    )

    /**
     * formattedCost is the formatted sum of every invoice still awaiting payment.
     */
    data class BulkInvoicePaymentConfirmationEvent(
        val formattedCost: String,
        val cardMask: String
    )


    /**
     * Counts an invoice as unpaid only if its status is OPEN or COLLECTION_FAILED.
     */
    private object AwaitingPaymentInvoiceFilter : (Invoice) -> Boolean {
        override fun invoke(invoice: Invoice): Boolean =
            invoice.invoiceStatus == InvoiceStatus.COLLECTION_FAILED ||
            invoice.invoiceStatus == InvoiceStatus.OPEN
    }


    /**
     * Disjoint from the awaiting filter. An invoice whose status matches neither filter is left
     * out of invoicesById when updateInvoiceMap rebuilds the map after a load.
     */
    private object ControlledInvoiceFilter : (Invoice) -> Boolean {
        override fun invoke(invoice: Invoice) =
            invoice.invoiceStatus == InvoiceStatus.PAID ||
            invoice.invoiceStatus == InvoiceStatus.DRAFT ||
            invoice.invoiceStatus == InvoiceStatus.UNCOLLECTIBLE ||
            invoice.invoiceStatus == InvoiceStatus.VOID
    }

    /* endregion */

    private val disposables = CompositeDisposable()

    /* region Fields */

    private var paymentAction: PaymentAction = PaymentAction.UNDEFINED
    /**
     * Only CHANGE_CARD or UNDEFINED, set together with secondaryButtonVisible.
     */
    private var secondaryAction: SecondaryAction = SecondaryAction.UNDEFINED

    /**
     * Snapshot from the last splitInvoiceFilters call. replaceInvoice does not update it, so
     * payment callbacks re-split from invoiceList before refreshing the UI.
     */
    private var awaitingPaymentInvoices: List<Invoice> = emptyList()
    /**
     * Only used to build the map and for the load log line.
     */
    private var controlledInvoices: List<Invoice> = emptyList()

    /* endregion */

    /* region Master Model */

    val contentVisible = MutableLiveData(false)

    /**
     * Keyed by invoice id. Entries keep insertion order (awaiting invoices first), and both
     * replaceInvoice and the + merges keep that order.
     */
    private val invoicesById = MutableLiveData<Map<String, Invoice>>(emptyMap())

    // keep id -> invoice map to collect state changes
    val invoiceList: LiveData<List<Invoice>> = Transformations.map(invoicesById) { it.values.toList() }

    // Indicates loading state
    val loading = MutableLiveData(false)

    /**
     * Shown together with errorMessageRes when loading fails or returns no invoices.
     */
    val emptyStateVisible = MutableLiveData(false)

    // Information about errors presented on UI, used for empty list
    val errorMessageRes = MutableLiveData<Int?>()

    /* endregion */

    /* region Payment card infobar */

    val payBarVisible = MutableLiveData(false)

    /**
     * Shown whenever updateUiState finds unpaid invoices, whichever card message applies.
     */
    val cardBarVisible = MutableLiveData(false)

    /**
     * Starts HIDDEN. It becomes VISIBLE only when there is something to pay.
     */
    val bottomBarVisibility = MutableLiveData(ContentVisibility.HIDDEN)

    /**
     * Every branch in updateUiState sets it back to true.
     */
    val actionButtonEnabled = MutableLiveData(true)

    /**
     * True only in the valid-card state, where it offers a card change.
     */
    val secondaryButtonVisible = MutableLiveData(false)

    /**
     * Set by startPaymentProgress and cleared when the payment stream ends or when the UI state is
     * recomputed.
     */
    val paymentInProgress = MutableLiveData(false)

    /**
     * Recomputed only when there are unpaid invoices, so after everything is paid it keeps the
     * last figures while the bar is hidden.
     */
    val unpaidSummary = MutableLiveData(UnpaidInvoicesWarningSummary(0, 0.0))

    /**
     * Holds a string resource plus optional format arguments, such as the card brand and last four
     * digits.
     */
    val messageText = MutableLiveData(TextWithFormat())

    /**
     * Both labels stay null until updateUiState first shows the pay bar.
     */
    val primaryButtonLabelRes = MutableLiveData<Int?>()
    val secondaryButtonLabelRes = MutableLiveData<Int?>()

    /* endregion */

    /* region UI Triggers */
    val errorMessageEvent = SingleLiveEvent<Int>()

    /**
     * Used for UipPlatformError failures from payInvoices.
     */
    val platformErrorEvent = SingleLiveEvent<UipPlatformError>()

    /**
     * Sent only when every invoice in a payment batch ends up PAID.
     */
    val successMessageEvent = SingleLiveEvent<Int>()


    /**
     * Always emitted with true. The primary button, the ADD_CARD and CHANGE_CARD primary actions,
     * and the CHANGE_CARD secondary action all emit it.
     */
    val paymentStartedEvent = SingleLiveEvent<Boolean>()

    /**
     * Lets the screen confirm the amount and card before a single invoice is paid.
     */
    val singlePaymentConfirmationEvent = SingleLiveEvent<SingleInvoicePaymentConfirmationEvent>()

    /**
     * Emitted for PAY_NOW, covering all invoices awaiting payment.
     */
    val bulkPaymentConfirmationEvent = SingleLiveEvent<BulkInvoicePaymentConfirmationEvent>()

    /**
     * Emitted when a tapped invoice cannot be paid because the stored card is expired.
     */
    val cardExpiredEvent = SingleLiveEvent<Boolean>()

    /**
     * Emitted when a tapped invoice cannot be paid because no user or no payment method is stored.
     */
    val noPaymentMethodEvent = SingleLiveEvent<Boolean>()
    /* endregion */

    init {
        // LiveData fields are initialised above this block, so loadInvoices can safely set them
        // here.
        loadInvoices()
    }

    /* region Reactive handlers */

    private fun showPaymentServerError(error: PaymentIntentServerError) {
        // Maps known server error codes to specific messages. Any other code falls back to the
        // generic message.
        val messageRes = when (error.errorCode) {
            PaymentError.ERR_USER_NO_PAYMENT_METHOD -> R.string.card_not_added_longer
            PaymentError.ERR_USER_CARD_EXPIRED -> R.string.unlock_message_payment_card_expired
            PaymentError.ERR_PAYMENT_DECLINED -> R.string.platform_error_purchase_declined
            PaymentError.ERR_INSUFFICIENT_FUNDS -> R.string.platform_error_purchase_insufficient_funds
            PaymentError.ERR_FRAUDULENT -> R.string.platform_error_purchase_fraudulent
            PaymentError.ERR_PAYMENT_PROCESSING_ERROR -> R.string.platform_error_processing_error
            else -> R.string.something_went_wrong_try_later
        }

        // setValue needs the main thread, and this is only reached from callbacks observed on the
        // main thread.
        errorMessageEvent.setValue(messageRes)
    }

    /**
     * Only invoices still flagged isProcessing in the current map are changed, so an invoice
     * already written back as paid keeps that result.
     */
    private fun markFailedInvoices(invoices: List<Invoice>) {
        // Invoice ids missing from the map are dropped by mapNotNull.
        val updatesById = invoices.mapNotNull { invoicesById.value!![it.id]?.takeIf { invoice -> invoice.isProcessing } }.associateByTo(mutableMapOf()) { it.id }

        for (unpaidInvoice in updatesById.values) {
            val newStatus = when (unpaidInvoice.invoiceStatus) {
                // Example: OPEN and DRAFT both become COLLECTION_FAILED, while a PAID or VOID
                // invoice keeps its status.
                InvoiceStatus.OPEN, InvoiceStatus.DRAFT -> InvoiceStatus.COLLECTION_FAILED
                else -> unpaidInvoice.invoiceStatus
            }

            Timber.d("New status for invoice ${unpaidInvoice.id} on failure: $newStatus")

            // This when has no else branch, so adding another Invoice subtype means adding a
            // branch here.
            val updatedInvoice = when (unpaidInvoice) {
                is TripInvoice -> unpaidInvoice.copy(invoiceStatus = newStatus, isProcessing = false)
                is PenaltyInvoice -> unpaidInvoice.copy(invoiceStatus = newStatus, isProcessing = false)
            }

            // don't propagate changes to UI layer
            updatesById[updatedInvoice.id] = updatedInvoice
        }

        // The + merge replaces existing keys in place, and postValue applies the result on a later
        // main-thread pass rather than at once.
        invoicesById.postValue(invoicesById.value!! + updatesById)
    }

    /**
     * Hides the bottom bar while a payment runs.
     */
    private fun startPaymentProgress() {
        bottomBarVisibility.setValue(ContentVisibility.HIDDEN_FOR_PROGRESS)
        secondaryButtonVisible.setValue(false)
        paymentInProgress.setValue(true)
    }

    /**
     * Used when nothing awaits payment. It hides both bars and all controls.
     */
    private fun resetPaymentState() {
        payBarVisible.setValue(false)
        cardBarVisible.setValue(false)
        bottomBarVisibility.setValue(ContentVisibility.HIDDEN)
        secondaryButtonVisible.setValue(false)
        paymentInProgress.setValue(false)
    }

    /**
     * Returns the shared stateless filter object, so repeated calls cost nothing.
     */
    private fun getAwaitingPaymentFilter(): (Invoice) -> Boolean = AwaitingPaymentInvoiceFilter

    private fun emitPaymentStartedEvent() {
        paymentStartedEvent.setValue(true)
    }

    /**
     * Same pattern for the controlled statuses.
     */
    private fun getControlledInvoiceFilter(): (Invoice) -> Boolean = ControlledInvoiceFilter

    /**
     * Each call rebuilds the whole list. Partial results are never shown.
     */
    private fun loadInvoices() {
        emptyStateVisible.setValue(false)
        contentVisible.setValue(false)
        payBarVisible.setValue(false)
        loading.setValue(true)

        // Observable.range takes a start and a count, so range(0, 5) requests pages 0 to 4 at
        // offsets 0, 200, 400, 600 and 800, which is at most 1000 invoices.
        val PAGE_SIZE = 200
        val pageIndexFrom = 0
        val pageIndexTo = 5 // don't address more than 1000 invoices in a single load attempt

        val loadedInvoices = mutableListOf<Invoice>()

        // concatMapSingle requests pages strictly one after another. takeUntil still passes the
        // page whose hasNextPage is false and then stops, so a first page without a next page ends
        // the load after one request.
        disposables.add(Observable.range(pageIndexFrom, pageIndexTo)
            .concatMapSingle { pageIndex -> bysykkelService.getInvoices(PAGE_SIZE * pageIndex, PAGE_SIZE) }
            .takeUntil { it.first.hasNextPage.not() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The first element of each pair carries paging info, and the second carries that
                // page's invoices.
                loadedInvoices.addAll(it.second)
            }, {

                // Any page failure discards the pages already loaded and shows the load-error
                // empty state.
                loading.setValue(false)
                contentVisible.setValue(false)
                awaitingPaymentInvoices = emptyList()
                controlledInvoices = emptyList()
                invoicesById.setValue(emptyMap())
                errorMessageRes.setValue(R.string.could_not_load_content)
                emptyStateVisible.setValue(true)

            }, {

                loading.setValue(false)

                // A successful load with zero invoices shows the empty message instead of the
                // list.
                if (loadedInvoices.isEmpty()) {
                    contentVisible.setValue(false)
                    awaitingPaymentInvoices = emptyList()
                    controlledInvoices = emptyList()
                    invoicesById.setValue(emptyMap())
                    errorMessageRes.setValue(R.string.profile_payments_invoices_empty)
                    emptyStateVisible.setValue(true)
                } else {
                    emptyStateVisible.setValue(false)
                    contentVisible.setValue(true)

                    // Order matters: updateInvoiceMap and updateUiState read the snapshot fields
                    // that splitInvoiceFilters writes.
                    splitInvoiceFilters(loadedInvoices)
                    updateInvoiceMap(awaitingPaymentInvoices, controlledInvoices)
                    updateUiState()
                }

                // Loaded invoices whose status matches neither filter make the total larger than
                // the two counts combined.
                Timber.d("Loaded invoices: %d, awaiting payment: %d, controlled: %d", loadedInvoices.size, awaitingPaymentInvoices.size, controlledInvoices.size)
            }))
    }

    /**
     * Callers have already called startPaymentProgress. This method handles the charges and the
     * final UI refresh.
     */
    private fun payInvoices(invoices: List<Invoice>) {
        // Flags the invoices as processing before any charge request, so markFailedInvoices can
        // tell which ones never finished.
        markInvoicesPaying(invoices, isPaying = true)

        // Charges run one invoice at a time. The zip keeps each invoice paired with its own charge
        // result.
        disposables.add(Observable.fromIterable(invoices)
            .concatMapSingle { pendingInvoice ->
                Single.zip(
                    Single.just(pendingInvoice),
                    bysykkelService.getInvoiceCharge(pendingInvoice.id)) { invoice, charge ->
                    Pair(invoice, charge)
                }
            }
            .concatMapSingle { (invoice, charge) ->
                if (charge is ChargeCompleted) {
                    // An immediate charge marks the invoice PAID, using the device's current time
                    // as paidAt.
                    val updatedInvoice = when (invoice) {
                        is TripInvoice -> invoice.copy(invoiceStatus = InvoiceStatus.PAID, paidAt = Date(), isPayable = false, isProcessing = false)
                        is PenaltyInvoice -> invoice.copy(invoiceStatus = InvoiceStatus.PAID, paidAt = Date(), isPayable = false, isProcessing = false)
                    }
                    Single.just(updatedInvoice)
                } else if (charge is ConfirmationSessionStripe) {
                    // A Stripe confirmation session means completion is checked by polling, which
                    // may return the invoice unchanged.
                    pollPaymentCompletion(invoice)
                } else {
                    Timber.w("Unexpected invoice payment intent charge: %s", charge.javaClass.name)
                    // The invoice is passed through unchanged, so the completion check below
                    // treats it as unpaid and shows the generic error.
                    Single.just(invoice)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Results arrive on the main thread, and each replaces its own entry without
                // reordering the map.
                Timber.d("Successfully updated invoice ${it.id}")
                replaceInvoice(it.id, it)
            }, {
                // An error ends the whole stream, so any invoices after the failing one are never
                // charged.
                Timber.w("Invoices payoff failed somewhere in the middle.")
                paymentInProgress.setValue(false)
                markFailedInvoices(invoices)
                splitInvoiceFilters(invoiceList.value!!)
                updateUiState()
                updateUnpaidFlag()

                // Only the two known error types get specific handling. Everything else shows the
                // generic message.
                when (it) {
                    is PaymentIntentServerError -> showPaymentServerError(it)
                    is UipPlatformError -> emitPlatformError(it)
                    else -> showErrorMessage(R.string.something_went_wrong_try_later)
                }

            }, {
                // Re-splits from the updated map first, so updateUiState and updateUnpaidFlag see
                // the new statuses.
                paymentInProgress.setValue(false)
                splitInvoiceFilters(invoiceList.value!!)
                updateUiState()
                updateUnpaidFlag()
                // Example: paying three invoices where polling timed out on one leaves it unpaid,
                // which shows the generic error instead of success.
                if (invoices.all { invoicesById.value!![it.id]?.invoiceStatus == InvoiceStatus.PAID }) {
                    successMessageEvent.setValue(R.string.payment_successful)
                } else {
                    showErrorMessage(R.string.something_went_wrong_try_later)
                }
            }))
    }

    /**
     * Ticks at 0, 3, 6, 9, 12 and 15 seconds. Ticks while logged out are skipped, and
     * switchMapSingle drops a request still running when the next tick comes. The first paid or
     * failed result ends polling. If none arrives, first(pendingInvoice) emits the invoice
     * unchanged.
     */
    private fun pollPaymentCompletion(pendingInvoice: Invoice): Single<Invoice> {
        return Observable.interval(0, 3, TimeUnit.SECONDS)
            .take(6)
            .filter { SessionState.isLoggedIn() }
            .switchMapSingle {
                // Completion is looked up by the invoice token as an INVOICE document, not by its
                // id.
                bysykkelService.getPaymentProcessCompletion(pendingInvoice.token, PaymentDocumentType.INVOICE)
            }
            .flatMapMaybe { completion ->
                when (completion) {
                    is AsyncProcessCompletionPending, is AsyncProcessCompletionPostponed -> Maybe.empty<Invoice>()
                    is AsyncProcessCompleted -> {

                        // Uses the server's completion time as paidAt.
                        val updatedInvoice = when (pendingInvoice) {
                            is TripInvoice -> pendingInvoice.copy(invoiceStatus = InvoiceStatus.PAID, paidAt = completion.completedAt, isPayable = false, isProcessing = false)
                            is PenaltyInvoice -> pendingInvoice.copy(invoiceStatus = InvoiceStatus.PAID, paidAt = completion.completedAt, isPayable = false, isProcessing = false)
                        }

                        Maybe.just(updatedInvoice)
                    }
                    is AsyncProcessFailed -> {

                        // A failed collection is returned normally, not as an error, so other
                        // invoices in the batch still get charged.
                        val updatedInvoice = when (pendingInvoice) {
                            is TripInvoice -> pendingInvoice.copy(invoiceStatus = InvoiceStatus.COLLECTION_FAILED, isProcessing = false)
                            is PenaltyInvoice -> pendingInvoice.copy(invoiceStatus = InvoiceStatus.COLLECTION_FAILED, isProcessing = false)
                        }

                        Maybe.just(updatedInvoice)
                    }
                    else -> throw IllegalStateException("Invoice payoff polling error: unknown AsyncProcess type")
                }
            }
            .first(pendingInvoice)
    }

    /**
     * Both filters run over the same input, so each invoice lands in at most one list.
     */
    private fun splitInvoiceFilters(invoices: List<Invoice>) {
        val isAwaitingPayment = getAwaitingPaymentFilter()
        this.awaitingPaymentInvoices = invoices.filter(isAwaitingPayment)
        val isControlled = getControlledInvoiceFilter()
        this.controlledInvoices = invoices.filter(isControlled)
    }

    /**
     * Goes through errorMessageEvent, the same channel showPaymentServerError uses.
     */
    private fun showErrorMessage(stringRes: Int) {
        errorMessageEvent.setValue(stringRes)
    }

    /**
     * Passes the platform error through unchanged for the screen to present.
     */
    private fun emitPlatformError(platformError: UipPlatformError) {
        platformErrorEvent.setValue(platformError)
    }

    /**
     * Picks one of three pay-bar states from the stored user. With no user or no payment method,
     * it offers ADD_CARD. With an expired card, it offers CHANGE_CARD. With a valid card, it
     * offers PAY_NOW plus a secondary CHANGE_CARD.
     */
    private fun updateUiState() {
        val isAwaitingPayment = getAwaitingPaymentFilter()

        val invoicesAwaitingPayment = awaitingPaymentInvoices.filter(isAwaitingPayment)

        if (invoicesAwaitingPayment.isEmpty()) {
            resetPaymentState()
        } else {
            val unpaidCount = invoicesAwaitingPayment.count()
            // Amounts are summed as Double without rounding. The figure is formatted only when
            // shown.
            val unpaidTotal = invoicesAwaitingPayment.sumByDouble { invoice ->
                invoice.totalCost
            }

            // Ends any progress state, so a refresh after payment shows the bar again.
            paymentInProgress.setValue(false)

            unpaidSummary.setValue(UnpaidInvoicesWarningSummary(unpaidCount, unpaidTotal))

            payBarVisible.setValue(true)

            // Reads the user from the shared DataModelStore on every call, so a card change
            // elsewhere shows up on the next refresh.
            val user = DataModelStore.getInstance().user

            if ((user != null) && user.hasPaymentMethod()) {
                if (user.paymentMethodExpired()) {

                    messageText.setValue(TextWithFormat(R.string.unlock_message_payment_card_expired))
                    cardBarVisible.setValue(true)

                    paymentAction = PaymentAction.CHANGE_CARD
                    primaryButtonLabelRes.setValue(R.string.change_card)
                    bottomBarVisibility.setValue(ContentVisibility.VISIBLE)
                    actionButtonEnabled.setValue(true)

                    secondaryAction = SecondaryAction.UNDEFINED
                    secondaryButtonVisible.setValue(false)

                } else {

                    // Requires the stored payment method to be a CardPaymentMethod. Any other type
                    // throws ClassCastException here.
                    val card = user.paymentMethod as CardPaymentMethod
                    // The message arguments are the card's display brand and its last four digits,
                    // in that order.
                    messageText.setValue(TextWithFormat(R.string.complete_purchase_we_will_charge, arrayOf(card.displayBrand, card.last4Digits)))
                    cardBarVisible.setValue(true)

                    paymentAction = PaymentAction.PAY_NOW
                    primaryButtonLabelRes.setValue(R.string.pay)
                    bottomBarVisibility.setValue(ContentVisibility.VISIBLE)
                    actionButtonEnabled.setValue(true)

                    secondaryAction = SecondaryAction.CHANGE_CARD
                    secondaryButtonLabelRes.setValue(R.string.change_card)
                    secondaryButtonVisible.setValue(true)
                }
            } else {

                messageText.setValue(TextWithFormat(R.string.card_not_added_longer))
                cardBarVisible.setValue(true)

                paymentAction = PaymentAction.ADD_CARD
                primaryButtonLabelRes.setValue(R.string.add_card)
                bottomBarVisibility.setValue(ContentVisibility.VISIBLE)
                actionButtonEnabled.setValue(true)

                secondaryAction = SecondaryAction.UNDEFINED
                secondaryButtonVisible.setValue(false)
            }
        }
    }

    /**
     * Each listed invoice is replaced by a copy from the current map with isProcessing set, so all
     * other fields come from the map rather than from the argument.
     */
    private fun markInvoicesPaying(invoices: List<Invoice>, isPaying: Boolean) {
        val modifiedInvoices = invoices.mapNotNull { invoicesById.value!![it.id] }.associateByTo(mutableMapOf()) { it.id }

        for (pendingInvoice in modifiedInvoices.values) {
            val updatedInvoice = when (pendingInvoice) {
                is TripInvoice -> pendingInvoice.copy(isProcessing = isPaying)
                is PenaltyInvoice -> pendingInvoice.copy(isProcessing = isPaying)
            }

            // don't propagate changes to UI layer
            modifiedInvoices[updatedInvoice.id] = updatedInvoice
        }

        // Entries are merged like in markFailedInvoices and delivered with postValue.
        invoicesById.postValue(invoicesById.value!! + modifiedInvoices)
    }

    /**
     * Rebuilds the map in its existing order. An id not already present leaves the content
     * unchanged, because the new invoice is never added.
     */
    private fun replaceInvoice(id: String, invoice: Invoice) {
        val preUpdate = invoicesById.value!!
        val postUpdate = LinkedHashMap<String, Invoice>(preUpdate.size)

        for ((invoiceId, _) in preUpdate) {
            val updatedInvoice = if (invoiceId == id) {
                invoice
            } else {
                preUpdate[invoiceId]
            }

            postUpdate[invoiceId] = updatedInvoice!!
        }

        // setValue publishes at once, so invoiceList is current when the completion callback
        // re-splits.
        invoicesById.setValue(postUpdate)
    }

    /**
     * Awaiting invoices are inserted first, so invoiceList lists them before controlled ones.
     */
    private fun updateInvoiceMap(awaitingPayment: List<Invoice>, controlled: List<Invoice>) {
        invoicesById.setValue(LinkedHashMap<String, Invoice>().apply {
            putAll(awaitingPayment.associateBy { it.id })
            putAll(controlled.associateBy { it.id })
        })
    }

    /**
     * Copies the has-unpaid result onto the stored user so other screens reading DataModelStore
     * see it.
     */
    private fun updateUnpaidFlag() {
        val hasUnpaidInvoices = getAwaitingPaymentFilter().let { unpaidFilter ->
            awaitingPaymentInvoices.count(unpaidFilter) > 0
        }
        val user = DataModelStore.getInstance().user

        user?.let { nonNullUser ->
            nonNullUser.hasUnpaidInvoices = hasUnpaidInvoices
        }

        // setUser is called even when the stored user is null.
        DataModelStore.getInstance().setUser(user)
    }

    /* endregion */

    /* region User Actions */

    fun onPrimaryButtonClicked() {
        // Always emits, whatever the current paymentAction is.
        emitPaymentStartedEvent()
    }

    /**
     * Recomputes the pay bar from the current snapshot and stored user, without reloading
     * invoices.
     */
    fun refreshUiState() {
        updateUiState()
    }

    /**
     * When SessionState.isLoggedIn() returns false, only the no-connection message is shown and
     * nothing is charged.
     */
    fun onPayAllClicked() {
        if (SessionState.isLoggedIn()) {

            startPaymentProgress()

            val isAwaitingPayment = getAwaitingPaymentFilter()

            val invoicesAwaitingPayment = awaitingPaymentInvoices.filter(isAwaitingPayment)

            payInvoices(invoicesAwaitingPayment)
        } else {
            Timber.d("No network. Cannot pay for list of invoices.")
            showErrorMessage(R.string.reachability_no_connection)
        }
    }

    /**
     * The progress state starts before the invoice lookup. An id missing from the map starts no
     * payment.
     */
    fun onPayInvoiceClicked(invoiceId: String) {
        if (SessionState.isLoggedIn()) {

            startPaymentProgress()

            val invoice = invoicesById.value?.get(invoiceId)
            invoice?.let {
                payInvoices(listOf(it))
            }

        } else {
            Timber.d("No network. Cannot pay for invoice.")
            showErrorMessage(R.string.reachability_no_connection)
        }
    }

    /**
     * Checks the stored card before confirming: no payment method, expired card, or a confirmation
     * event with the invoice's formatted cost.
     */
    fun onInvoiceCardClicked(invoiceId: String) {

        val user = DataModelStore.getInstance().user

        if (user?.hasPaymentMethod() == true) {

            if (user.paymentMethodExpired()) {

                cardExpiredEvent.setValue(true)

            } else {
                // An id missing from the map returns without emitting anything.
                val invoiceTotal = invoicesById.value?.get(invoiceId)?.totalCost ?: return
                val formattedCost = CurrencyFormatter.format(invoiceTotal)
                val card = user.paymentMethod as CardPaymentMethod

                singlePaymentConfirmationEvent.setValue(SingleInvoicePaymentConfirmationEvent(invoiceId, formattedCost, card.last4Digits))
            }
        } else {

            noPaymentMethodEvent.setValue(true)
        }
    }

    /**
     * Card actions hand off through paymentStartedEvent. PAY_NOW only asks for confirmation and
     * charges nothing here.
     */
    fun onPaymentActionClicked() {
        when (paymentAction) {
            PaymentAction.CHANGE_CARD -> {
                emitPaymentStartedEvent()
            }

            PaymentAction.ADD_CARD -> {
                emitPaymentStartedEvent()
            }

            PaymentAction.PAY_NOW -> {
                val isAwaitingPayment = getAwaitingPaymentFilter()

                val invoicesAwaitingPayment = awaitingPaymentInvoices.filter(isAwaitingPayment)

                val unpaidTotal = invoicesAwaitingPayment.sumByDouble { invoice ->
                    invoice.totalCost
                }

                val formattedCost = CurrencyFormatter.format(unpaidTotal)
                // PAY_NOW is set only when a user with a card was stored. This line assumes that
                // is still true and that the method is still a card.
                val card = DataModelStore.getInstance().user!!.paymentMethod as CardPaymentMethod

                bulkPaymentConfirmationEvent.setValue(BulkInvoicePaymentConfirmationEvent(formattedCost, card.last4Digits))
            }

            PaymentAction.UNDEFINED -> {
                // nothing to do
            }
        }
    }

    /**
     * Only CHANGE_CARD does anything. UNDEFINED is ignored, like in the primary action.
     */
    fun onSecondaryActionClicked() {
        when (secondaryAction) {
            SecondaryAction.CHANGE_CARD -> {
                emitPaymentStartedEvent()
            }


            SecondaryAction.UNDEFINED -> {
                // nothing to do
            }
        }
    }
    /* endregion */


    override fun onCleared() {
        // Disposing cancels any running load, charge sequence or completion polling.
        disposables.dispose()
    }
}
