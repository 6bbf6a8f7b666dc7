/*
 * Hosts the screen for attaching or removing a Milan ATM card and acts as the passive view for
 * MilanAtmCardPresenter. User events flow one way: field edits, header taps and button taps go to
 * the presenter, and the presenter answers through the MilanAtmView callbacks, which toggle
 * widgets, fill texts and show snackbars or a dialog. The presenter is injected in onAttach,
 * attached in onViewCreated before it is asked to load the card, and detached in onDestroyView.
 * Between those points the binding and the presenter are the only shared state.
 */
package no.talrebex.bysykkel.ui.profile.milanatm

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import javax.inject.Inject
import no.talrebex.bysykkel.binding.MilanAtmCardBinding
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.support.SimpleTextWatcher
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.support.dialog.milanatm.MilanAtmDialogFragment
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmView.ViewMessage
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmView.ViewMode
import no.talrebex.bysykkel.util.CompoundDrawableInput
import no.talrebex.bysykkel.util.DrawableAlignment
import no.talrebex.bysykkel.util.applyCompoundDrawables

/**
 * The host activity must be a ProfileActivity, because injection casts to it, and an
 * AppCompatActivity, because the toolbar code casts to that.
 */
class MilanAtmCardFragment : BaseFragment(), MilanAtmView {

    companion object MilanAtmCardFactory {
        fun newInstance() = MilanAtmCardFragment()
    }

    /**
     * Filled by the ProfileActivity component in onAttach, so it is ready before any view callback
     * uses it.
     */
    @Inject
    lateinit var presenter: MilanAtmCardPresenter

    /**
     * Assigned in onCreateView, so the view callbacks below may run only between that point and
     * onDestroyView.
     */
    private lateinit var binding: MilanAtmCardBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.injectMilanAtmCardFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MilanAtmCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Detaches the presenter first so late callbacks do not touch the dying binding. It then
     * clears the support action bar so the activity stops holding the toolbar from this view.
     */
    override fun onDestroyView() {
        presenter.detachView()
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching must come before loadCard, since loading reports its result through this view.
        presenter.attachView(this)
        configureToolbar(view)
        presenter.loadCard()

        binding.milanAtmCardHeader.setOnClickListener(this::onHeaderClick)
        binding.cardActionButton.setOnClickListener(this::onActionButtonClick)

        // Each edit sends the whole current field text; a null Editable is sent as an empty
        // string.
        binding.cardInput.idNumberInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                presenter.onCardIdChanged(editable?.toString() ?: "")
            }
        })
        binding.cardInput.serialNumberInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                presenter.onSerialChanged(editable?.toString() ?: "")
            }
        })

        binding.cardInput.fiscalCodeInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                presenter.onPinChanged(editable?.toString() ?: "")
            }
        })
    }

    override fun enableInput() {
        binding.cardActionButton.isVisible = true
    }

    override fun disableInput() {
        binding.cardOperationProgress.isVisible = true
    }

    override fun resetInputErrors() {
        binding.cardInfoContainer.isVisible = false
    }

    override fun showCardInfo() {
        binding.milanAtmCardHeader.setCompoundDrawablesRelative(null, null, null, null)
    }

    override fun showCardSaved() {
        binding.cardInput.idNumberInput.setText("")
        binding.cardInput.serialNumberInput.setText("")
        binding.cardInput.fiscalCodeInput.setText("")
    }

    override fun showCardExpired() {
        binding.cardValidity.isVisible = true
    }

    /**
     * For cardId 1234 and serial "A9", two lines are shown: the id label with ": 1234", then the
     * serial label with ": A9".
     */
    override fun showCardDetails(cardId: Int, serialNumber: String) {
        val idText = "${getString(R.string.milan_atm_card_id_number)}: $cardId"
        val serialText = "${getString(R.string.milan_atm_card_serial_number)}: $serialNumber"
        binding.cardDetails.text = "$idText\n$serialText"
    }

    override fun showCardValid() {
        binding.cardValidity.isVisible = false
    }

    override fun showEmptyState() {
        val milanDialog = MilanAtmDialogFragment()
        // The tag lets the fragment manager identify this dialog instance.
        milanDialog.show(requireFragmentManager(), "MILAN_ATM_DIALOG_FRAGMENT_TAG")
    }

    /**
     * The info icon is tinted with the primary icon color and placed at the end of the header. The
     * non-null assertion throws if the drawable cannot be loaded.
     */
    override fun showAddCardPrompt() {
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_info)
        val tint = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.primary_icon))
        val input = CompoundDrawableInput(icon!!, null, tint, DrawableAlignment.END)
        binding.milanAtmCardHeader.applyCompoundDrawables(input)
    }

    override fun showAddCardForm() {
        binding.cardDetails.setText(R.string.milan_atm_no_card_attached)
    }

    override fun showSpinner() {
        binding.cardActionButton.isVisible = false
    }

    override fun hideSpinner() {
        binding.cardOperationProgress.isVisible = false
    }

    override fun clearErrors() {
        binding.cardInfoContainer.isVisible = true
    }

    override fun showNoUserError() {
        activity?.onBackPressed()
    }

    override fun showErrorText(message: String) {
        activity?.let {
            SnackbarHelper.show(it, message, 0, 0)
        }
    }

    /**
     * The `when` has no else branch, so each ViewMessage value needs its own branch here.
     */
    override fun showMessage(messageType: ViewMessage) {
        val message = when (messageType) {
            ViewMessage.CARD_ADDED -> getString(R.string.milan_atm_card_added)
            ViewMessage.CARD_REMOVED -> getString(R.string.milan_atm_card_removed)
            ViewMessage.GENERIC_ERROR -> getString(R.string.something_went_wrong)
        }
        activity?.let {
            SnackbarHelper.show(it, message, 0, 0)
        }
    }

    /**
     * Modes other than ADD_CARD and REMOVE_CARD give an empty label and hide the button. A
     * non-blank label does not make the button visible again here.
     */
    override fun setButtonMode(mode: ViewMode) {
        val buttonText = when (mode) {
            ViewMode.ADD_CARD -> getString(R.string.add_card)
            ViewMode.REMOVE_CARD -> getString(R.string.remove)
            else -> ""
        }

        binding.cardActionButton.text = buttonText
        if (buttonText.isBlank()) {
            binding.cardActionButton.isVisible = false
        }
    }

    /**
     * A resId of 0 clears the helper text, as resolveErrorString maps it to an empty string.
     */
    override fun showPinError(resId: Int) {
        binding.cardInput.fiscalCodeInputLayout.helperText = resolveErrorString(resId)
    }

    override fun showSerialError(resId: Int) {
        binding.cardInput.serialNumberInputLayout.helperText = resolveErrorString(resId)
    }

    override fun showIdError(resId: Int) {
        binding.cardInput.idNumberInputLayout.helperText = resolveErrorString(resId)
    }

    /**
     * The same VISIBLE or GONE value goes to the form container and to each of its three input
     * layouts.
     */
    override fun setFormEnabled(enabled: Boolean) {
        val visibility = when (enabled) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        binding.cardInput.root.visibility = visibility
        binding.cardInput.fiscalCodeInputLayout.visibility = visibility
        binding.cardInput.idNumberInputLayout.visibility = visibility
        binding.cardInput.serialNumberInputLayout.visibility = visibility
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        binding.cardActionButton.isEnabled = enabled
    }

    /**
     * Returns an empty string for 0, and also when the fragment has no context, so callers always
     * get a non-null string.
     */
    private fun resolveErrorString(@StringRes resId: Int): String {
        return when (resId) {
            0 -> ""
            else -> context?.getString(resId) ?: ""
        }
    }

    private fun configureToolbar(view: View) {
        val activity = activity as AppCompatActivity
        // The toolbar is looked up in this fragment's own view and becomes the activity's action
        // bar until onDestroyView clears it.
        activity.setSupportActionBar(view.findViewById(no.talrebex.bysykkel.skrova.production.R.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun onHeaderClick(view: View) {
        presenter.onHeaderClicked()
    }

    private fun onActionButtonClick(view: View) {
        presenter.onActionClicked()
    }
}
