/*
 * Lists the calls the card view makes to its presenter: attaching and detaching, loading, field
 * edits, and taps.
 */
package no.talrebex.bysykkel.ui.profile.milanatm

interface MilanAtmCardPresenter {

    fun attachView(view: MilanAtmView)

    fun detachView()

    fun loadCard()

    fun onCardIdChanged(cardId: String)

    fun onSerialChanged(serial: String)

    fun onPinChanged(pin: String)

    fun onActionClicked()

    fun onHeaderClicked()
}
