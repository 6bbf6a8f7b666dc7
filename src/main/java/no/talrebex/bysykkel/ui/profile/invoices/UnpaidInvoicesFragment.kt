/*
 * Lists unpaid invoices and turns view-model events into toasts, confirmation dialogs and
 * navigation on ProfileActivity. onAttach injects the factory through the activity's profile
 * component before the view model is first read. onCreateView hands the view model to data
 * binding, and onViewCreated sets up the list and the event observers. All of these are tied to
 * viewLifecycleOwner, so they stop when the view is destroyed. Dialog buttons call back into the
 * view model, which decides what happens next.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import javax.inject.Inject
import no.talrebex.bysykkel.binding.InvoicesFragmentBinding
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.support.decoration.DividerItemDecoration
import no.talrebex.bysykkel.ui.profile.ProfileActivity

/**
 * The fragment acts as the adapter's InvoiceActionsHandler, receiving the row callbacks payInvoice
 * and viewInvoice.
 */
class UnpaidInvoicesFragment : BaseFragment(), InvoiceActionsHandler {
    /**
     * Must be set before viewModel is first read. onAttach does this through the activity's
     * component.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created lazily on first access and kept for the fragment's lifetime, so it outlives a
     * recreated view.
     */
    private val viewModel by viewModels<UnpaidInvoicesViewModel> { viewModelFactory }
    private lateinit var binding: InvoicesFragmentBinding
    /**
     * Built with the fragment rather than the view, so a recreated view reattaches the same
     * adapter.
     */
    private var adapter = InvoicesAdapter(this)

    private fun showPurchaseConfirm(formattedCost: String, cardMask: String) {
        // The positive button pays all invoices at once.
        showConfirmDialog(formattedCost, cardMask) { _, _ -> viewModel.onPayAllClicked() }
    }

    /**
     * Shared by the single and bulk payment confirmations, which differ only in the positive
     * action. Change card goes to onPrimaryButtonClicked, the same action used for adding a card
     * below. The message embeds the cost and the masked card.
     */
    private fun showConfirmDialog(formattedCost: String, cardMask: String, onPositiveClicked: (DialogInterface, Int) -> Unit) {
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.complete_purchase_confirm_message, formattedCost, cardMask))
                .setPositiveButton(R.string.pay, onPositiveClicked)
                .setNeutralButton(R.string.change_card) { _, _ -> viewModel.onPrimaryButtonClicked() }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
    }

    /**
     * The positive button pays only the invoice with this id.
     */
    private fun showCancelConfirm(invoiceId: String, formattedCost: String, cardMask: String) {
        showConfirmDialog(formattedCost, cardMask) { _, _ -> viewModel.onPayInvoiceClicked(invoiceId) }
    }

    /**
     * Shown when no payment method exists; the positive button lets the view model start adding a
     * card.
     */
    private fun showCardNotAddedDialog() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.card_not_added_longer)
                .setPositiveButton(R.string.add_card) { _, _ -> viewModel.onPrimaryButtonClicked() }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
    }

    private fun showCardExpiredDialog() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.unlock_message_payment_card_expired)
                .setPositiveButton(R.string.change_card) { _, _ -> viewModel.onPrimaryButtonClicked() }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
    }

    /**
     * Runs on paymentStartedEvent and sends the user to the payment method screen. A host that is
     * not ProfileActivity throws on the cast.
     */
    private fun closeProfile() {
        (activity as ProfileActivity).openPaymentMethod()
    }

    private fun showError(error: UipPlatformError) {
        // Without a context the fragment is detached and the error is dropped.
        context?.let {
            val errorDescription = error.getLocalizedErrorDescription(it)
            Toast.makeText(it, errorDescription, Toast.LENGTH_LONG).show()
        }
    }

    private fun observeViewModel() {
        viewModel.invoiceList.observe(viewLifecycleOwner, { invoices -> adapter.submitList(invoices) })

        // Error and success events both carry a string resource id and are shown as long toasts.
        viewModel.errorMessageEvent.observe(viewLifecycleOwner, ::showToast)
        viewModel.platformErrorEvent.observe(viewLifecycleOwner, ::showError)
        viewModel.successMessageEvent.observe(viewLifecycleOwner, ::showToast)
        viewModel.paymentStartedEvent.observe(viewLifecycleOwner, { closeProfile() })
        // The event carries the invoice id, the formatted cost and the card mask that the dialog
        // needs.
        viewModel.singlePaymentConfirmationEvent.observe(viewLifecycleOwner, {
            showCancelConfirm(it.invoiceId, it.formattedCost, it.cardMask)
        })
        viewModel.bulkPaymentConfirmationEvent.observe(viewLifecycleOwner, {
            showPurchaseConfirm(it.formattedCost, it.cardMask)
        })
        viewModel.noPaymentMethodEvent.observe(viewLifecycleOwner, { showCardNotAddedDialog() })
        viewModel.cardExpiredEvent.observe(viewLifecycleOwner, { showCardExpiredDialog() })
    }

    private fun showToast(message: Int) {
        context?.let {
            Toast.makeText(it, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Goes straight to the activity with the token, without passing through the view model.
     */
    override fun payInvoice(invoiceToken: String) {
        (activity as ProfileActivity).openInvoice(invoiceToken)
    }

    override fun viewInvoice(invoiceId: String) {
        // Unlike payInvoice, this row action is routed through the view model, which decides what
        // to show.
        viewModel.onInvoiceCardClicked(invoiceId)
    }

    /**
     * Called by PaymentsFragment when this page is selected; false does nothing.
     */
    fun refreshOnVisible(visible: Boolean) {
        if (visible) viewModel.refreshUiState()
    }

    /**
     * Injection runs before any field is read. The cast throws if the host is not ProfileActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InvoicesFragmentBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        // Lets LiveData used in the layout expressions update the views while the view is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.invoicesList.layoutManager = LinearLayoutManager(view.context)
        binding.invoicesList.setHasFixedSize(true)
        // Zero margins make the dividers span the full row width.
        binding.invoicesList.addItemDecoration(DividerItemDecoration(
            context = view.context,
            dividerDrawable = R.drawable.line_divider,
            marginStart = 0,
            marginEnd = 0
        ))
        binding.invoicesList.adapter = adapter

        // The observers are registered after the adapter is attached, so the first list emitted
        // goes to an adapter already on the RecyclerView.
        observeViewModel()
    }

    companion object {
        fun newInstance() = UnpaidInvoicesFragment()
    }
}
