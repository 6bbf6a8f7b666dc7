/*
 * Drives a screen that links or unlinks one partner card on the signed-in user's profile. The view
 * reports typed text through the on…Changed callbacks, which store it and re-check it against
 * fixed patterns to enable submit. The current mode decides whether the action button attaches or
 * detaches. On success, the cached user in DataModelStore gets a new partner account list, and
 * refreshUser redraws the form from it. attachView must run first; every view call is null-safe,
 * so results that arrive after detachView still update the store.
 */
package no.talrebex.bysykkel.ui.profile.milanatm

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.regex.Pattern
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.AttachPartnerAccountServerError
import no.talrebex.bysykkel.model.DetachPartnerAccountServerError
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber

class MilanAtmPresenter(private val service: TripRepository) : MilanAtmCardPresenter {

    private var view: MilanAtmView? = null

    private var atmId: String? = null
    private var serial: String? = null
    private var pin: String? = null
    /**
     * Stays UNDEFINED until refreshUser or a server result sets it, and onActionClicked ignores
     * that value.
     */
    private var mode: MilanAtmView.ViewMode = MilanAtmView.ViewMode.UNDEFINED
    /**
     * DisposableUtils.add returns the container to keep, so the field is reassigned on each
     * subscription.
     */
    private var disposables = CompositeDisposable()

    companion object {
        // Matches 1 to 4 digits, so "0042" passes and "12345" fails.
        private val idPattern = Pattern.compile("^[0-9]{1,4}$")
        // Matches exactly nine digits.
        private val serialPattern = Pattern.compile("^[0-9]{9}$")
        // Matches 16 uppercase letters or digits; onPinChanged uppercases input first, so
        // lowercase typing still matches.
        private val pinPattern = Pattern.compile("^[A-Z0-9]{16}$")
    }

    /**
     * Locks the form before the request, and each callback unlocks it again.
     */
    private fun attachMilanAtm() {
        view?.resetInputErrors()
        view?.setFormEnabled(false)
        view?.showSpinner()
        view?.disableInput()

        // Fields never edited become 0 or an empty string.
        val input = MilanAtmInput(atmId?.toInt() ?: 0, serial ?: "", pin ?: "")

        service.attachMilanAtmAccount(input).subscribe(object : SingleObserver<MilanAtmCard> {

            override fun onSubscribe(disposable: Disposable) {
                disposables = DisposableUtils.add(disposables, disposable)
            }

            override fun onSuccess(card: MilanAtmCard) {
                view?.clearErrors()
                view?.hideSpinner()

                val store = DataModelStore.getInstance()
                // The failure log also fires when the view is gone by the final message
                store.user?.let { user ->
                    var accounts = user.partnerAccounts

                    // Drops any earlier card so the list holds at most one MilanAtmCard after the
                    // new one is appended.
                    if (accounts.any { it is MilanAtmCard }) {
                        Timber.d("Replacing MilanAtm partner account")
                        accounts = accounts.filterNot { it is MilanAtmCard }
                    } else {
                        Timber.d("Adding MilanAtm partner account")
                    }

                    val newAccounts = accounts.plus(card)
                    user.partnerAccounts = newAccounts
                    store.setUser(user)
                    // refreshUser already sets REMOVE_CARD because the list now has a card; the
                    // next line sets it again before the button is updated.
                    refreshUser(user)
                    mode = MilanAtmView.ViewMode.REMOVE_CARD
                    view?.showCardSaved()
                    view?.setButtonMode(mode)
                    view?.setSubmitEnabled(true)

                    view?.showMessage(MilanAtmView.ViewMessage.CARD_ADDED)
                } ?: Timber.w("Problem with getting user after getting MilanAtmCard")
                view?.enableInput()
            }

            override fun onError(e: Throwable) {
                Timber.w(e, "Attaching Milan ATM partner account failed.")
                view?.clearErrors()
                view?.hideSpinner()
                view?.setFormEnabled(true)
                view?.enableInput()

                // A server error shows the server's own message and shows nothing if that message
                // is null; any other failure shows the generic message.
                when (e) {
                    is AttachPartnerAccountServerError -> {
                        e.message?.let {
                            view?.showErrorText(it)
                        }
                    }
                    else -> {
                        view?.showMessage(MilanAtmView.ViewMessage.GENERIC_ERROR)
                    }
                }
            }
        })

    }

    private fun detachMilanAtm() {
        view?.resetInputErrors()
        view?.showSpinner()
        view?.disableInput()

        service.detachPartnerAccount(PartnerId.MILAN_ATM).subscribe(object : SingleObserver<PartnerId> {

            override fun onSubscribe(disposable: Disposable) {
                disposables = DisposableUtils.add(disposables, disposable)
            }

            override fun onSuccess(partnerId: PartnerId) {

                view?.clearErrors()
                view?.hideSpinner()

                val store = DataModelStore.getInstance()
                val user = store.user
                if (user != null) {
                    val accounts = user.partnerAccounts
                    // The returned id is compared with the requested one, and the list is only
                    // changed when they match.
                    if (partnerId == PartnerId.MILAN_ATM) {
                        val newAccounts = accounts.filterNot { it is MilanAtmCard }
                        Timber.d("Milan ATM account successfully detached")
                        user.partnerAccounts = newAccounts
                        store.setUser(user)
                        refreshUser(user)
                        mode = MilanAtmView.ViewMode.ADD_CARD
                        view?.showMessage(MilanAtmView.ViewMessage.CARD_REMOVED)
                    } else {
                        // Keeps REMOVE_CARD since the card is still treated as linked.
                        Timber.e("Expected Milan ATM account to be detached, but detached another one: %s", partnerId)
                        mode = MilanAtmView.ViewMode.REMOVE_CARD
                        view?.showMessage(MilanAtmView.ViewMessage.GENERIC_ERROR)
                    }
                }

                // Also runs when there is no cached user, and then re-applies whatever mode was
                // already set.
                view?.setButtonMode(mode)
                view?.enableInput()
            }

            override fun onError(e: Throwable) {
                Timber.w(e, "Detaching Milan ATM partner account failed.")
                view?.clearErrors()
                view?.hideSpinner()
                view?.enableInput()

                when (e) {
                    is DetachPartnerAccountServerError -> {
                        e.message?.let {
                            view?.showErrorText(it)
                        }
                    }
                    else -> {
                        view?.showMessage(MilanAtmView.ViewMessage.GENERIC_ERROR)
                    }
                }
            }
        })
    }

    private fun validateInputs(): Boolean {

        // A null atmId gives null == true, which is false, so the regex is never handed null.
        val isAtmIdValid = atmId?.isNotBlank() == true && idPattern.matcher(atmId).matches()
        // Passing 0 clears the field's error, and a resource id shows it.
        view?.showIdError(if (isAtmIdValid) 0 else R.string.milan_atm_error_invalid_id_number)

        val isSerialValid = serial?.isNotBlank() == true && serialPattern.matcher(serial).matches()
        view?.showSerialError(if (isSerialValid) 0 else R.string.milan_atm_error_wrong_serial_number_length)

        val isPinValid = pin?.isNotBlank() == true && pinPattern.matcher(pin).matches()
        view?.showPinError(if (isPinValid) 0 else R.string.milan_atm_error_wrong_fiscal_code_length)

        // All three checks run before this line, so every field shows its own error state, not
        // just the first failing one.
        return (isAtmIdValid && isSerialValid && isPinValid)
    }

    /**
     * Chooses the mode only from whether the user's partner list holds a MilanAtmCard.
     */
    private fun refreshUser(user: User) {
        // The spinner is shown and hidden right away, so it ends up hidden.
        view?.showSpinner()
        view?.hideSpinner()

        // Falls back to the add-card form when no card is linked or the view is gone
        user.partnerAccounts.firstOrNull { it is MilanAtmCard }?.let {
            mode = MilanAtmView.ViewMode.REMOVE_CARD
            it as MilanAtmCard
            view?.showCardDetails(it.saleDeviceId, it.serialNumber)
            view?.setFormEnabled(false)
            view?.showCardInfo()
            if (it.isValid) {
                view?.showCardValid()
            } else {
                view?.showCardExpired()
            }
        } ?: run {
            mode = MilanAtmView.ViewMode.ADD_CARD
            view?.showCardValid()
            view?.showAddCardForm()
            view?.setFormEnabled(true)
            view?.showAddCardPrompt()
            // Runs after mode becomes ADD_CARD, so the current input is validated and submit
            // matches it.
            updateSubmitEnabled()
        }

        view?.setButtonMode(mode)
        view?.enableInput()
    }

    /**
     * In REMOVE_CARD mode the submit state is left as it is, so the detach button is not gated on
     * form input.
     */
    private fun updateSubmitEnabled() {
        if (mode == MilanAtmView.ViewMode.ADD_CARD) {
            view?.setSubmitEnabled(validateInputs())
        }
    }

    /**
     * Callbacks still pending keep running, but their view calls become no-ops.
     */
    override fun detachView() {
        view = null
    }

    override fun onHeaderClicked() {
        view?.showEmptyState()
    }

    /**
     * Without a cached user only an error is shown, and mode stays as it was.
     */
    override fun loadCard() {
        val store = DataModelStore.getInstance()
        val user = store.user
        if (user == null) {
            view?.showNoUserError()
        } else {
            refreshUser(user)
        }
    }

    override fun onPinChanged(milanAtmFiscalCode: String) {
        // Uses the default locale, so the uppercase result can depend on the device language.
        this.pin = milanAtmFiscalCode.uppercase(Locale.getDefault())
        updateSubmitEnabled()
    }

    override fun onSerialChanged(milanAtmSerial: String) {
        this.serial = milanAtmSerial
        updateSubmitEnabled()
    }

    override fun onCardIdChanged(milanAtmId: String) {
        this.atmId = milanAtmId
        updateSubmitEnabled()
    }

    /**
     * Mode comes from the last refresh or server result, and UNDEFINED does nothing.
     */
    override fun onActionClicked() {
        if (mode == MilanAtmView.ViewMode.ADD_CARD) {
            attachMilanAtm()
        } else if (mode == MilanAtmView.ViewMode.REMOVE_CARD) {
            detachMilanAtm()
        }
    }

    override fun attachView(view: MilanAtmView) {
        this.view = view
    }
}
