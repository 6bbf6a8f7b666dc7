/*
 * Runs a step-by-step onboarding form that asks the stored user for profile fields, mostly the
 * ones they lack, checks each entry and saves whatever differs from the stored values.
 * setNameEnabled builds the ordered list of steps from the user read from DataModelStore. The
 * view's callbacks then feed text and choices into private fields, and each callback runs a
 * validator that turns the next button on or off. onNextCommand records whether the visible field
 * changed and moves on; after the last step the changed fields are written onto the user and sent
 * through TripRepository.updateUser. showProfile must attach the view before setNameEnabled, since
 * every view call is skipped while the view is null.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import android.util.Patterns
import java.util.Calendar
import java.util.Locale
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.rx.DisposableUtils

class ProfileDataPresenter(private val bysykkelService: TripRepository) : ProfileDataView {
    /**
     * Set by startInputItems; any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var visibleDataInputItem: ProfileField
    private var view: OnboardingView? = null
    /**
     * Reassigned from the return value of DisposableUtils.add on every request, so it must stay a
     * var.
     */
    private var disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Order of this list is the order of the steps, and currentIndex points into it.
     */
    private val inputItems = ArrayList<ProfileField>()
    /**
     * Only EMAIL is ever added here; it affects the required label and the log line.
     */
    private val requiredItems = ArrayList<ProfileField>()
    /**
     * Fields whose entered value differs from the stored user; applyChanges writes only these.
     */
    private val changedItems = ArrayList<ProfileField>()
    private val unchangedItems = ArrayList<ProfileField>()

    /**
     * Read once at construction; applyChanges mutates this same instance before it is sent.
     */
    private val user: User? = DataModelStore.getInstance().user

    private var firstName = ""
    private var lastName = ""
    private var email = ""
    /**
     * Written only by validateBirthYear; saving uses birthYearText instead.
     */
    private var birthYear = 0
    private var gender = MemberGender.UNKNOWN
    private var zipCode = ""

    private var obosChecked = false
    private var agreedToEmail = false
    private var agreedToPromotions = false

    /**
     * Both flags follow the result of validateEmail and decide whether updateEmailConsent
     * pre-fills the stored consents.
     */
    private var emailConsentEnabled = false
    private var promotionsConsentEnabled = false

    private var birthYearText = ""
    /**
     * Taken from the setNameEnabled argument; when true the EMAIL step is asked even if the user
     * already has an email.
     */
    private var requireEmail = false

    /**
     * Percent of the progress bar per step, e.g. 3 steps give 100 / 4 = 25, so the bar shows 25,
     * 50 and 75.
     */
    private var stepSize = 0
    private var progress = 0
    /**
     * Stays -1 until startInputItems; canGoBack and hasNextItem both depend on it.
     */
    private var currentIndex = -1

    private fun canGoBack() = currentIndex > 0

    private fun hasChangedItems() = changedItems.isNotEmpty()

    private fun isOverrideOpen() = OpeningHoursHolder.overrideOpen.get()

    private fun hasNoInputItems() = inputItems.isNullOrEmpty()

    /**
     * Builds the steps in a fixed order: NAME, EMAIL, BIRTH_YEAR, GENDER, ADDRESS, OBOS. With a
     * null user both lists stay empty, so setNameEnabled proceeds straight to the map.
     */
    private fun buildInputItems() {
        inputItems.clear()
        requiredItems.clear()

        user ?: run {
            timber.log.Timber.e("User is null, cannot ask for any profile input")
            return
        }

        if (!user.hasName()) {
            inputItems.add(ProfileField.NAME)
        }

        if (requireEmail || !user.hasEmail()) {
            inputItems.add(ProfileField.EMAIL)
        }

        // EMAIL can land in requiredItems even when it is not among the steps; it then only shows
        // up in the log.
        if (isOverrideOpen()) {
            requiredItems.add(ProfileField.EMAIL)
        }

        if (!user.hasYearOfBirth()) {
            inputItems.add(ProfileField.BIRTH_YEAR)
        }

        if (!user.hasGender()) {
            inputItems.add(ProfileField.GENDER)
        }

        if (!user.hasZipCode()) {
            inputItems.add(ProfileField.ADDRESS)
        }

        if (user.canAccessObosFunctionality() && !user.isObosMember()) {
            inputItems.add(ProfileField.OBOS)
        }

        timber.log.Timber.d(buildLogMessage())
    }

    /**
     * Re-run after going back, because the fields keep their earlier values and the button has to
     * match them.
     */
    private fun validateCurrentItem() {
        when (visibleDataInputItem) {
            ProfileField.NAME -> validateName()
            ProfileField.EMAIL -> validateEmail()
            ProfileField.BIRTH_YEAR -> validateBirthYear()
            ProfileField.GENDER -> validateGender()
            ProfileField.ADDRESS -> validateZipCode()
            ProfileField.OBOS -> view?.setNextButtonEnabled(obosChecked)
            else -> {
            }
        }
    }

    /**
     * Needs a non-empty inputItems, otherwise indexing throws; setNameEnabled checks this first.
     * visibleDataInputItem is set before the update calls because they all read it.
     */
    private fun startInputItems() {
        currentIndex = 0
        val nextItem = inputItems[currentIndex]
        visibleDataInputItem = nextItem
        view?.showIllustration(visibleDataInputItem.getIllustrationResId())
        view?.showText(visibleDataInputItem.getTextResId())
        updateEmailConsent()
        updateRequiredIndicator()
        updateButtons()
    }

    /**
     * Three outcomes: show the next step, save when this was the last step and something changed,
     * or go to the map when there is nothing to save.
     */
    private fun goToNextItem() {
        view?.clearInputFocus()
        val currentUser = user
        if (hasNextItem()) {
            view?.animateOutCurrent()
            currentIndex++
            val nextItem = inputItems[currentIndex]
            // Receives the old and the new item before visibleDataInputItem is reassigned below.
            view?.animateToNext(visibleDataInputItem, nextItem)
            progress += stepSize
            view?.setProgress(progress)
            visibleDataInputItem = nextItem
            timber.log.Timber.d("Current profile item: " + currentItemName())
            updateButtons()
            updateEmailConsent()
            updateRequiredIndicator()
        } else if (currentUser != null && hasChangedItems()) {
            updateUser(applyChanges(currentUser))
        } else {
            // Nothing to save, proceed to the map
            view?.proceedToMap()
        }
    }

    /**
     * Callers must check canGoBack first; at index 0 the decrement would index -1 and throw.
     */
    private fun goToPreviousItem() {
        view?.clearInputFocus()
        currentIndex--
        val nextItem = inputItems[currentIndex]
        view?.animateToPrevious(visibleDataInputItem, nextItem)
        progress -= stepSize
        view?.setProgress(progress)
        visibleDataInputItem = nextItem
        updateRequiredIndicator()
        updateButtons()
        validateCurrentItem()
    }

    /**
     * The OBOS step gets its own info and actions, and its selection is cleared every time it
     * appears.
     */
    private fun updateButtons() {
        if (visibleDataInputItem == ProfileField.OBOS) {
            view?.showObosInfo()
            view?.showObosActions()
            view?.clearObosSelection()
        } else {
            view?.hideObosInfo()
            view?.hideObosActions()
        }
    }

    private fun markCurrentItemAsUnchanged() {
        changedItems.remove(visibleDataInputItem)
        unchangedItems.add(visibleDataInputItem)
    }

    /**
     * Example: "1985" parses and lies in 1900..current year, so the button is enabled; "1899"
     * parses but fails the range; "19a5" throws NumberFormatException, is logged and leaves the
     * button disabled.
     */
    private fun validateBirthYear() {
        var isValid = false

        if (!birthYearText.isBlank()) {
            try {
                birthYear = birthYearText.toInt()
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                // birthYear keeps the parsed value even when it is out of range.
                isValid = birthYear in 1900..currentYear
            } catch (e: NumberFormatException) {
                timber.log.Timber.e("Birth year entered is not a number")
            }
        }

        view?.setNextButtonEnabled(isValid)
    }

    private fun validateEmail() {
        // Uses Android's Patterns.EMAIL_ADDRESS and requires the whole string to match.
        val isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        view?.setNextButtonEnabled(isValid)

        if (!isValid) {
            emailConsentEnabled = false
            promotionsConsentEnabled = false
            view?.showEmailInvalid()
        } else {
            emailConsentEnabled = true
            promotionsConsentEnabled = true
            view?.hideEmailInvalid()
        }
    }

    private fun validateGender() {
        view?.setNextButtonEnabled(gender != MemberGender.UNKNOWN)
    }

    private fun validateName() {
        view?.setNextButtonEnabled(firstName.isNotEmpty() && lastName.isNotEmpty())
    }

    private fun validateZipCode() {
        // Only the length is checked, e.g. "0150" enables the button and "015" does not.
        view?.setNextButtonEnabled(zipCode.length >= 4)
    }

    /**
     * Compares the entered value with the stored user's value, treating null stored values as "",
     * false or UNKNOWN. A field counts as changed only when they differ. OBOS is not tracked and
     * falls through to the error log.
     */
    private fun updateChangedItem() {
        when (visibleDataInputItem) {
            ProfileField.NAME -> {
                // fullName of first name "Ada" and an empty last name is "Ada", which equals a
                // stored name "Ada", so NAME is removed from changedItems.
                val existingName = user?.name ?: ""
                if (fullName() != existingName) {
                    unchangedItems.remove(ProfileField.NAME)
                    changedItems.add(ProfileField.NAME)
                } else {
                    changedItems.remove(ProfileField.NAME)
                }
            }
            ProfileField.EMAIL -> {
                val existingEmail = user?.email ?: ""
                val existingEmailConsent = user?.agreedToReceiveEmail ?: false
                val existingPromotionsConsent = user?.agreedToReceiveExternalPromotions ?: false
                // EMAIL counts as changed if the address or either consent differs from the stored
                // one.
                if (email == existingEmail && agreedToEmail == existingEmailConsent && agreedToPromotions == existingPromotionsConsent) {
                    changedItems.remove(ProfileField.EMAIL)
                } else {
                    unchangedItems.remove(ProfileField.EMAIL)
                    changedItems.add(ProfileField.EMAIL)
                }
            }
            ProfileField.BIRTH_YEAR -> {
                val existingYear = user?.yearOfBirth ?: ""
                if (birthYearText != existingYear) {
                    unchangedItems.remove(ProfileField.BIRTH_YEAR)
                    changedItems.add(ProfileField.BIRTH_YEAR)
                } else {
                    changedItems.remove(ProfileField.BIRTH_YEAR)
                }
            }
            ProfileField.GENDER -> {
                val existingGender = user?.gender ?: MemberGender.UNKNOWN
                if (gender != existingGender) {
                    unchangedItems.remove(ProfileField.GENDER)
                    changedItems.add(ProfileField.GENDER)
                } else {
                    changedItems.remove(ProfileField.GENDER)
                }
            }
            ProfileField.ADDRESS -> {
                val existingZipCode = user?.postalCode ?: ""
                if (zipCode != existingZipCode) {
                    unchangedItems.remove(ProfileField.ADDRESS)
                    changedItems.add(ProfileField.ADDRESS)
                } else {
                    changedItems.remove(ProfileField.ADDRESS)
                }
            }
            else -> timber.log.Timber.e("onNextCommand for unsupported profile input invoked")
        }
    }

    /**
     * Used when a step is skipped. GENDER has no input to clear, so only the local value is reset.
     */
    private fun clearCurrentItem() {
        when (visibleDataInputItem) {
            ProfileField.NAME -> {
                view?.setFirstName("")
                view?.setLastName("")
            }
            ProfileField.EMAIL -> view?.setEmail("")
            ProfileField.BIRTH_YEAR -> view?.setBirthYear("")
            ProfileField.GENDER -> gender = MemberGender.UNKNOWN
            ProfileField.ADDRESS -> view?.setZipCode("")
            ProfileField.OBOS -> view?.clearObosSelection()
            else -> {
            }
        }
    }

    /**
     * Runs only on the EMAIL step. It shows the typed email, or the stored one if nothing was
     * typed, and returns early when neither exists.
     */
    private fun updateEmailConsent() {
        if (visibleDataInputItem != ProfileField.EMAIL) {
            return
        }

        val emailString = if (email.isNotEmpty()) email else user?.email ?: ""
        if (emailString.isNullOrBlank()) {
            return
        }
        view?.setEmail(emailString)

        // Stored consents are applied only after validateEmail has accepted an address.
        if (emailConsentEnabled) {
            user?.agreedToReceiveEmail?.let { view?.setEmailConsent(it) }
        }
        if (promotionsConsentEnabled) {
            user?.agreedToReceiveExternalPromotions?.let { view?.setPromotionsConsent(it) }
        }
    }

    private fun currentItemName() = visibleDataInputItem.toString()

    /**
     * "Ada" plus "Lovelace" gives "Ada Lovelace"; an empty first name gives " Lovelace" with a
     * leading space.
     */
    private fun fullName(): String {
        var nameString = ""
        if (firstName.isNotEmpty()) {
            nameString = firstName
        }
        if (lastName.isNotEmpty()) {
            nameString += " $lastName"
        }
        return nameString
    }

    /**
     * Leaves a trailing ", " after the last item, e.g. "Ask for: NAME, EMAIL (required), ".
     */
    private fun buildLogMessage(): String {
        val sb = StringBuilder("Ask for: ")

        for (item in inputItems) {
            sb.append(item.name)
            if (requiredItems.contains(item)) {
                sb.append(" (required)")
            }
            sb.append(", ")
        }

        return sb.toString()
    }

    /**
     * Mutates and returns the same User. An empty email clears the address and sets both consents
     * to false.
     */
    private fun applyChanges(u: User): User {
        if (changedItems.contains(ProfileField.NAME)) {
            u.name = fullName()
        }
        if (changedItems.contains(ProfileField.EMAIL)) {
            if (email.isNotEmpty()) {
                u.email = email
                u.agreedToReceiveEmail = agreedToEmail
                u.agreedToReceiveExternalPromotions = agreedToPromotions
            } else {
                u.email = null
                u.agreedToReceiveEmail = false
                u.agreedToReceiveExternalPromotions = false
            }
        }
        if (changedItems.contains(ProfileField.BIRTH_YEAR)) {
            u.yearOfBirth = birthYearText
        }
        if (changedItems.contains(ProfileField.GENDER)) {
            // Uppercasing with Locale.ENGLISH keeps the conversion independent of the device
            // locale, so a constant's name maps back to that same constant.
            u.gender = MemberGender.valueOf(gender.name.uppercase(Locale.ENGLISH))
        }
        if (changedItems.contains(ProfileField.ADDRESS)) {
            u.postalCode = zipCode
        }
        return u
    }

    /**
     * Items in requiredItems get the label hidden and, for EMAIL, the optional-email info shown;
     * every other item shows the label.
     */
    private fun updateRequiredIndicator() {
        if (requiredItems.contains(visibleDataInputItem)) {
            view?.setRequiredLabelVisible(false)
            if (visibleDataInputItem == ProfileField.EMAIL) {
                view?.showOptionalEmailInfo()
            }
        } else {
            view?.setRequiredLabelVisible(true)
            if (visibleDataInputItem == ProfileField.EMAIL) {
                view?.hideOptionalEmailInfo()
            }
        }
    }

    /**
     * With 3 items this is true at index 0 and 1 and false at 2.
     */
    private fun hasNextItem() = currentIndex < inputItems.size - 1

    /**
     * On success the returned user replaces the one in DataModelStore and the view proceeds to the
     * map.
     */
    fun updateUser(user: User) {
        disposables = DisposableUtils.add(
            disposables,
            bysykkelService
                .updateUser(user)
                .subscribeWith(object : io.reactivex.observers.DisposableObserver<User>() {

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        timber.log.Timber.e(
                            e,
                            "An error occurred while updating user profile"
                        )

                        // onNextCommand disabled the button before saving, so it is enabled again
                        // here to allow another try.
                        view?.setNextButtonEnabled(true)
                        view?.showSaveError()
                    }

                    override fun onNext(user: User) {
                        DataModelStore.getInstance().setUser(user)
                        timber.log.Timber.d("User profile updated successfully")
                        view?.proceedToMap()
                    }
                }))
    }

    /**
     * Detaches the view; after this every view call in the presenter is skipped.
     */
    override fun showLoading() {
        view = null
    }

    /**
     * Disposes pending requests, so their callbacks no longer run.
     */
    override fun hideLoading() {
        DisposableUtils.dispose(disposables)
    }

    override fun showProfile(view: OnboardingView) {
        this.view = view
    }

    /**
     * Entry point for the form. The argument becomes requireEmail before the steps are built. The
     * progress bar starts at one step for the first item.
     */
    override fun setNameEnabled(enabled: Boolean) {
        requireEmail = enabled
        buildInputItems()

        if (hasNoInputItems()) {
            timber.log.Timber.d("No profile data items to ask for. Proceeding to map.")
            view?.proceedToMap()
        } else {
            view?.initViews()

            stepSize = (100 / (inputItems.size + 1))
            progress = stepSize
            view?.setProgress(stepSize)
            view?.setNextButtonEnabled(false)

            startInputItems()
            timber.log.Timber.d("Current profile item: " + currentItemName())
        }
    }

    override fun setNameText(newFirstName: String) {
        firstName = newFirstName
        validateName()
    }

    /**
     * Stores the given text as the zip code and re-checks the length rule.
     */
    override fun showNameError(zipCode: String) {
        this.zipCode = zipCode
        validateZipCode()
    }

    override fun showEmailError(newEmail: String) {
        email = newEmail
        validateEmail()
    }

    /**
     * Stores the given text as the birth-year text, which is parsed by validateBirthYear and saved
     * as-is.
     */
    override fun showAddressError(birthYear: String) {
        this.birthYearText = birthYear
        validateBirthYear()
    }

    override fun showBirthYearError(newLastName: String) {
        lastName = newLastName
        validateName()
    }

    /**
     * Records the change before advancing, because goToNextItem replaces visibleDataInputItem. The
     * button then stays disabled until a validator or a save error enables it again.
     */
    override fun onNextCommand() {
        updateChangedItem()
        view?.setNextButtonEnabled(false)
        goToNextItem()
    }

    /**
     * Sets the email consent; it only reaches the user when EMAIL is in changedItems.
     */
    override fun setGenderEnabled(enabled: Boolean) {
        agreedToEmail = enabled
    }

    /**
     * The value is assigned before the check, so UNKNOWN is stored and then
     * IllegalArgumentException is thrown.
     */
    override fun setGender(gender: MemberGender) {
        this.gender = gender
        when (gender) {
            MemberGender.FEMALE -> view?.selectFemale()
            MemberGender.MALE -> view?.selectMale()
            MemberGender.OTHER -> view?.selectOther()
            else -> throw IllegalArgumentException("Unknown gender selected")
        }
        validateGender()
    }

    override fun setAddressEnabled(enabled: Boolean) {
        agreedToPromotions = enabled
    }

    /**
     * Skips the current step: its change is dropped, its inputs are cleared and the flow advances.
     * On the last step this still saves earlier changes.
     */
    override fun showSaveButton() {
        markCurrentItemAsUnchanged()

        view?.setNextButtonEnabled(false)
        clearCurrentItem()
        goToNextItem()
    }

    /**
     * Both listed server error codes are routed to onMissingPhone, and any other failure goes to
     * onError. On success the returned user is stored before onSuccess runs.
     */
    override fun showActions(onSuccess: () -> Unit, onMissingPhone: () -> Unit, onError: () -> Unit) {
        disposables =
            DisposableUtils.add(disposables, bysykkelService
                .connectObosMembership()
                .subscribeWith(object :
                    io.reactivex.observers.DisposableObserver<User>() {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        if (e is UipPlatformError &&
                            (e.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN ||
                                    e.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_VALIDATION_FAILED)) {
                            onMissingPhone()
                        } else {
                            onError()
                        }
                    }

                    override fun onNext(user: User) {
                        DataModelStore.getInstance().setUser(user)
                        onSuccess()
                    }
                }))
    }

    /**
     * Going back forgets the current step's change state, so it is judged again on the next
     * forward press. On the first step the view is asked for an exit prompt instead.
     */
    override fun showNextStep() {
        // Go back
        if (canGoBack()) {
            changedItems.remove(visibleDataInputItem)
            unchangedItems.remove(visibleDataInputItem)
            goToPreviousItem()
        } else {
            view?.showExitPrompt()
        }
    }
}
