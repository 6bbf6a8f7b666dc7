/*
 * Backs a profile edit form: loadUser copies the stored user, or blanks, into per-field LiveData.
 * Each field change rechecks whether the form differs from the stored user, and email and
 * birth-year changes re-run validation and the email hint. saveEnabled combines that validity with
 * an in-flight flag. saveUser writes the form values onto the user object, sends it through the
 * repository and, on success, stores the returned user and emits a result. Mediator sources only
 * run while their mediator is observed, so the view must observe userChangedLive and saveEnabled
 * for these derived values to update.
 */
package no.talrebex.bysykkel.ui.profile.edit

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import java.util.Calendar
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.util.SingleLiveEvent
import timber.log.Timber

class ProfileEditViewModel(
    private val bysykkelService: TripRepository
) : ViewModel() {
    /**
     * Holds only the latest update subscription; it is disposed in onCleared so a pending request
     * no longer calls back after the view model is gone.
     */
    private var disposable: Disposable? = null

    val name = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    /**
     * Written only as a side effect of isDetailsValid; starts as EMPTY so no hint shows before the
     * first validation.
     */
    private val emailHint = MutableLiveData(InputHint.EMPTY)
    val emailHintState: LiveData<InputHint> = emailHint
    val yearOfBirth = MutableLiveData<String>()
    val postalCode = MutableLiveData<String>()
    val agreedToReceiveEmail = MutableLiveData<Boolean>(false)
    val agreedToReceiveExternalPromotions =
        MutableLiveData<Boolean>(false)
    val agreedToSendDataToThirdParties = MutableLiveData<Boolean>(false)
    val showThirdPartyConsent = MutableLiveData<Boolean>(false)

    private val gender = MutableLiveData<MemberGender>()
    val genderLive: LiveData<MemberGender> = gender

    /**
     * Its only observer is saveEnabledState, so validation runs only while saveEnabled is
     * observed.
     */
    private val detailsValid = MediatorLiveData<Boolean>()
    private val saveEnabledState = MediatorLiveData<Boolean>()
    val saveEnabled: LiveData<Boolean>
        get() = saveEnabledState

    private val userChanged = MediatorLiveData<Boolean>()
    /**
     * Identity map whose observation is what activates userChanged and its eight field sources.
     */
    val userChangedLive: LiveData<Boolean> = Transformations.map(userChanged) { it }

    /**
     * Outcome of the latest saveUser call, set only by onUpdateSuccess or onUpdateFailure.
     */
    private val updateResult = SingleLiveEvent<UpdateResult>()
    private val updateResultLive: LiveData<UpdateResult> = updateResult
    fun getUpdateResult(): LiveData<UpdateResult> = updateResultLive

    /**
     * True from saveUser until the request finishes; while true, save stays disabled.
     */
    private val updating = MutableLiveData(false)
    val updatingLive: LiveData<Boolean> = updating

    /**
     * Falls back to false when no configuration has been loaded.
     */
    private fun isThirdPartyConsentShown(): Boolean =
        DataModelStore.instance.configuration?.showAgreedToSendDataToThirdParties ?: false

    init {
        // Every editable field, including name, feeds the unsaved-changes check; only email and
        // year affect validity.
        userChanged.addSource(name) { onNameChanged(it) }
        userChanged.addSource(email) { onEmailChanged(it) }
        userChanged.addSource(yearOfBirth) { onYearOfBirthChanged(it) }
        userChanged.addSource(postalCode) { onPostalCodeChanged(it) }
        userChanged.addSource(gender) { onGenderChanged(it) }
        userChanged.addSource(agreedToReceiveEmail) { onAgreeEmailChanged(it) }
        userChanged.addSource(agreedToReceiveExternalPromotions) { onAgreePromotionsChanged(it) }
        userChanged.addSource(agreedToSendDataToThirdParties) { onAgreeThirdPartiesChanged(it) }

        detailsValid.addSource(email) { validateEmail(it) }
        detailsValid.addSource(yearOfBirth) { validateYearOfBirth(it) }

        // Both sources recompute the same condition, valid and not updating, reading the other
        // input from its current value.
        saveEnabledState.addSource(detailsValid) { onDetailsValidChanged(it) }
        saveEnabledState.addSource(updatingLive) { onUpdatingChanged(it) }
    }

    private fun onUpdateSuccess(user: User) {
        // The returned user is stored before userChanged is cleared and the result emitted, so
        // observers reacting to success already see the new user.
        DataModelStore.instance.setUser(user)
        updating.value = false
        userChanged.value = false
        updateResult.value = UpdateResult.SUCCESSFULLY_UPDATED
    }

    private fun onUpdateFailure(it: Throwable) {
        // Form values stay as entered, so the user can retry; the throwable itself is neither
        // logged nor passed on.
        updating.value = false
        updateResult.value = UpdateResult.SOMETHING_WENT_WRONG_RETRY
    }

    private fun onNameChanged(name: String?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun validateYearOfBirth(yearOfBirth: String?) {
        detailsValid.value = isDetailsValid()
    }

    private fun onUpdatingChanged(updating: Boolean?) {
        // updating != true treats a null flag as idle, while detailsValid must be exactly true.
        saveEnabledState.value = detailsValid.value == true && updating != true
    }

    private fun onDetailsValidChanged(inputValid: Boolean?) {
        saveEnabledState.value = inputValid == true && updating.value == false
    }

    private fun onEmailChanged(email: String?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun onYearOfBirthChanged(yearOfBirth: String?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun onPostalCodeChanged(postalCode: String?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun onGenderChanged(gender: MemberGender?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun onAgreeEmailChanged(agreedToReceiveEmail: Boolean?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun onAgreePromotionsChanged(agreedToReceiveExternalPromotions: Boolean?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun onAgreeThirdPartiesChanged(agreedToSendDataToThirdParties: Boolean?) {
        userChanged.value = hasUnsavedChanges()
    }

    private fun validateEmail(email: String?) {
        detailsValid.value = isDetailsValid()
    }

    private fun isDetailsValid(): Boolean {
        var inputValid = true

        email.value.let { email ->
            if (email == null) {
                inputValid = false
                emailHint.value = InputHint.EMPTY
            } else if (email.isNotBlank()) {
                inputValid = if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailHint.value = InputHint.EMPTY
                    true
                } else {
                    emailHint.value = InputHint.HINT
                    false
                }
            } else {
                // A blank email is accepted unless OpeningHoursHolder.overrideOpen is set, in
                // which case it is flagged REQUIRED and invalid.
                val isEmailRequired =
                    OpeningHoursHolder.overrideOpen.get()
                inputValid = !isEmailRequired
                if (isEmailRequired) {
                    emailHint.value =
                        InputHint.REQUIRED
                } else {
                    emailHint.value =
                        InputHint.EMPTY
                }
            }
        }

        var yearOfBirthValid = true
        // A null or blank year is valid; only a filled-in value is checked.
        yearOfBirth.value?.let { yearOfBirth ->
            if (yearOfBirth.isNotBlank()) {
                try {
                    val year = Integer.parseInt(yearOfBirth)
                    val yearNew = Calendar.getInstance().get(Calendar.YEAR)
                    // The range is inclusive: 1900 and the current year pass, while 1899 fails,
                    // and "12x" fails through the parse error below.
                    yearOfBirthValid = year in 1900..yearNew
                } catch (e: NumberFormatException) {
                    Timber.e("Birth year entered is not a number")
                    yearOfBirthValid = false
                }
            }
        }

        return inputValid && yearOfBirthValid
    }

    private fun hasUnsavedChanges(): Boolean {
        // With no stored user, every form counts as changed.
        val user = DataModelStore.instance.user ?: return true

        // Plain equality, so a null stored value and an empty field differ: a stored null postal
        // code against "" counts as a change.
        return !(
            user.name == name.value &&
                user.email == email.value &&
                user.yearOfBirth == yearOfBirth.value &&
                user.postalCode == postalCode.value &&
                user.gender == gender.value &&
                user.agreedToReceiveEmail == agreedToReceiveEmail.value &&
                user.agreedToReceiveExternalPromotions == agreedToReceiveExternalPromotions.value &&
                user.agreedToSendDataToThirdParties == agreedToSendDataToThirdParties.value
            )
    }

    fun setGenderByIndex(index: Int) {
        // Indices map to MemberGender constants by ordinal, so selectable constants must be
        // declared before UNKNOWN; negative indices, UNKNOWN's own index and anything beyond it
        // give UNKNOWN.
        gender.value = if (index in 0 until MemberGender.UNKNOWN.ordinal) {
            MemberGender.values()[index]
        } else {
            MemberGender.UNKNOWN
        }
    }

    fun saveUser() {
        val user = DataModelStore.instance.user
        if (user == null) {
            Timber.w("null user is attempted to be edited")
            return
        }

        // Form values are written onto the user object itself before the request is sent.
        user.name = name.value
        user.email = email.value
        val y = yearOfBirth.value
        // A blank year is sent as null, and a null year stays null.
        user.yearOfBirth = if (y != null && y.isBlank()) null else y
        user.postalCode = postalCode.value
        user.gender = gender.value
        // Unset consent flags are sent as false.
        user.agreedToReceiveEmail = agreedToReceiveEmail.value ?: false
        user.agreedToReceiveExternalPromotions = agreedToReceiveExternalPromotions.value ?: false
        user.agreedToSendDataToThirdParties = agreedToSendDataToThirdParties.value ?: false

        // Disables save until onUpdateSuccess or onUpdateFailure clears the flag.
        updating.value = true

        // Both callbacks set LiveData.value, which LiveData allows only on the main thread, so
        // updateUser must deliver there; a second call replaces the stored disposable without
        // disposing the first.
        disposable = bysykkelService.updateUser(user).subscribe({ onUpdateSuccess(it) }, { onUpdateFailure(it) })
    }

    fun loadUser() {
        val user = DataModelStore.instance.user

        // Each assignment fires its mediator sources, so after loading, userChanged and
        // detailsValid are recomputed against the stored user.
        if (user == null) {
            // Clear data
            name.value = ""
            email.value = ""
            yearOfBirth.value = ""
            postalCode.value = ""
            gender.value = MemberGender.UNKNOWN
            agreedToReceiveEmail.value = false
            agreedToReceiveExternalPromotions.value = false
            agreedToSendDataToThirdParties.value = false
        } else {
            name.value = user.name
            email.value = user.email
            yearOfBirth.value = user.yearOfBirth
            postalCode.value = user.postalCode
            gender.value = user.gender
            agreedToReceiveEmail.value = user.agreedToReceiveEmail
            agreedToReceiveExternalPromotions.value = user.agreedToReceiveExternalPromotions
            agreedToSendDataToThirdParties.value = user.agreedToSendDataToThirdParties
        }

        // Read on each load, so a configuration change shows up the next time loadUser is called.
        showThirdPartyConsent.value = isThirdPartyConsentShown()
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    companion object {
    }
}
