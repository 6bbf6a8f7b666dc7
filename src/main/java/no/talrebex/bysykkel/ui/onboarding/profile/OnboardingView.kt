package no.talrebex.bysykkel.ui.onboarding.profile

/**
 * The profile data screen as ProfileDataPresenter sees it. Each step is one ProfileField, shown
 * with its layout and illustration.
 */
interface OnboardingView {
    fun initViews()

    fun setProgress(progress: Int)
    fun setNextButtonEnabled(enabled: Boolean)

    fun showIllustration(res: Int)
    /** Shows the layout with id [visibleId]. */
    fun showText(visibleId: Int)
    fun animateOutCurrent()
    /**
     * Both steps are passed so the view can animate from the current step to its neighbour in
     * either direction.
     */
    fun animateToNext(currentItem: ProfileField, nextItem: ProfileField)
    fun animateToPrevious(currentItem: ProfileField, previousItem: ProfileField)
    fun clearInputFocus()

    fun setFirstName(firstName: String)
    fun setLastName(lastName: String)
    fun setEmail(email: String)
    /**
     * Birth year and zip code are passed as text, not numbers.
     */
    fun setBirthYear(birthYear: String)
    fun setZipCode(zipCode: String)

    /**
     * Gender is chosen through three separate calls, not one value.
     */
    fun selectFemale()
    fun selectMale()
    fun selectOther()

    fun showEmailInvalid()
    fun hideEmailInvalid()
    fun setEmailConsent(checked: Boolean)
    fun setPromotionsConsent(checked: Boolean)
    fun setRequiredLabelVisible(visible: Boolean)
    fun showOptionalEmailInfo()
    fun hideOptionalEmailInfo()

    /**
     * The Obos info and actions are shown and hidden independently of each other.
     */
    fun showObosInfo()
    fun hideObosInfo()
    fun showObosActions()
    fun hideObosActions()
    fun clearObosSelection()

    fun showSaveError()
    fun showExitPrompt()
    fun proceedToMap()
}
