/*
 * Declares what a profile onboarding screen must display: a loading state, an error message per
 * field, name and gender values, which inputs are enabled, and the action buttons.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import no.talrebex.bysykkel.model.MemberGender

interface ProfileDataView {
    fun showLoading()
    fun hideLoading()
    fun showNameError(errorMessage: String)
    fun showEmailError(errorMessage: String)
    fun showAddressError(errorMessage: String)
    fun showBirthYearError(errorMessage: String)
    fun onNextCommand()
    /**
     * The caller passes one click handler for each of the next, save-changes and skip buttons.
     */
    fun showActions(
        onNextButtonClick: () -> Unit,
        onSaveChangesButtonClick: () -> Unit,
        onSkipButtonClick: () -> Unit
    )
    fun showNextStep()
    fun setNameText(name: String)
    fun setNameEnabled(enabled: Boolean)
    fun setGender(gender: MemberGender)
    fun setGenderEnabled(enabled: Boolean)
    fun showProfile(profileDataView: OnboardingView)
    fun setAddressEnabled(enabled: Boolean)
    fun showSaveButton()
}
