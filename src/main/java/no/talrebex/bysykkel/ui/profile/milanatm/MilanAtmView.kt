/*
 * Describes the screen the presenter drives. ViewMode tells the button whether to add or remove
 * the card. The error methods take string resource ids.
 */
package no.talrebex.bysykkel.ui.profile.milanatm

interface MilanAtmView {
  enum class ViewMode {
    ADD_CARD, REMOVE_CARD, UNDEFINED
  }

  enum class ViewMessage {
    GENERIC_ERROR, CARD_ADDED, CARD_REMOVED
  }

  fun showEmptyState()

  fun showNoUserError()

  fun showAddCardForm()

  fun showAddCardPrompt()

  fun setFormEnabled(enabled: Boolean)

  fun setSubmitEnabled(enabled: Boolean)

  fun showCardDetails(id: Int, serial: String)

  fun showCardInfo()

  fun showSpinner()

  fun hideSpinner()

  fun disableInput()

  fun enableInput()

  fun showCardSaved()

  fun showMessage(message: ViewMessage)

  fun showErrorText(text: String)

  fun resetInputErrors()

  fun setButtonMode(mode: ViewMode)

  fun clearErrors()

  /**
   * A zero id clears the error; the presenter sends 0 whenever the value matches its pattern.
   */
  fun showIdError(errorTextId: Int)

  fun showSerialError(errorTextId: Int)

  fun showPinError(errorTextId: Int)

  fun showCardValid()

  fun showCardExpired()
}
