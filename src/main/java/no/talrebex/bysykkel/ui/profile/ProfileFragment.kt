/*
 * Fragment that is the passive screen for the stored payment card. It inflates
 * PaymentMethodBinding and implements ProfileView by toggling visibility, enabled state and text
 * on those views. It forwards button clicks, the active trip flag and web update results to
 * ProfilePresenter. The presenter is injected in onAttach and attached in onViewCreated, is
 * refreshed in onStart, has its requests cleared in onStop, and is detached in onDestroyView. A
 * boolean outcome is published to the parent under "PaymentMethodUpdateRequest".
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import javax.inject.Inject
import no.talrebex.bysykkel.binding.PaymentMethodBinding
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.base.BaseFragment

class ProfileFragment : BaseFragment(), ProfileView {

    /**
     * Set by injection in onAttach. Any use before onAttach throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var presenter: ProfilePresenter

    /**
     * Assigned in onCreateView. The presenter is attached only after this, in onViewCreated, so
     * its calls into the ProfileView methods below find the views already inflated.
     */
    private lateinit var binding: PaymentMethodBinding

    companion object {
        /**
         * Takes no arguments, so the fragment carries no Bundle state.
         */
        fun newInstance() = ProfileFragment()
    }

    /**
     * The cast requires the host to be an AppCompatActivity, and it throws if the fragment is
     * detached. The toolbar becomes the action bar first, so supportActionBar is non-null in the
     * let block.
     */
    private fun setupToolbar() {
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(binding.paymentCardDetailsToolbar.toolbar)
        activity.supportActionBar?.let {
            it.setTitle(R.string.card_profile_section_title)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    // region LifeCycle

    override fun onAttach(context: Context) {
        // Injection runs here, before onCreate, so the result listener registered in onCreate can
        // reach presenter. The cast means the fragment only works inside ProfileActivity; any
        // other host throws ClassCastException.
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate rather than with the view, so it survives view recreation. A
        // missing "KEY_PAYMENT_METHOD_WEB_UPDATED" entry reads as false and is reported as a
        // failed update.
        setFragmentResultListener("PaymentMethodWebUpdateRequest") { _, bundle ->
            presenter.onWebUpdateResult(
                bundle.getBoolean("KEY_PAYMENT_METHOD_WEB_UPDATED")
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = PaymentMethodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching first means the trip observer registered below, which calls into the presenter
        // once the lifecycle starts, finds a view to update.
        presenter.attachView(this)

        // Changes the whole activity window, so the colour remains after this fragment is gone.
        requireActivity().window.statusBarColor = ContextCompat.getColor(view.context, R.color.darkprimary)
        setupToolbar()

        // MULTIPLY tints the indeterminate drawable with the primary colour while keeping its
        // alpha shape.
        val progressBar = binding.cardOperationProgress.indeterminateDrawable
        progressBar.setColorFilter(
            ContextCompat.getColor(view.context, R.color.primary),
            PorterDuff.Mode.MULTIPLY
        )

        // The presenter chooses add or replace based on whether a card is stored. The secondary
        // button only asks for confirmation when a card exists.
        binding.cardActionButton.setOnClickListener { presenter.onCardButtonClick() }
        binding.cardSecondaryActionButton.setOnClickListener { presenter.onRemoveRequested() }

        // Tied to viewLifecycleOwner, so the observer is removed with the view and the LiveData
        // delivers its current value each time the view starts.
        ActiveTripHolder.hasTrip.observe(viewLifecycleOwner, { hasTrip ->
            presenter.updateRemovable(hasTrip)
        })
    }

    override fun onStart() {
        super.onStart()
        // The presenter's onDismiss is what starts it. It reloads the card state and re-applies the
        // current trip state each time the fragment becomes visible.
        presenter.onDismiss()
    }

    override fun onStop() {
        super.onStop()
        // Clearing disposes any in-flight add, replace or remove request, so none of their
        // callbacks reach the view after stop.
        presenter.onAction()
    }

    override fun onDestroyView() {
        // Detached before the views are torn down. Every presenter call goes through view?., so
        // later callbacks become no-ops.
        presenter.detachView()
        super.onDestroyView()
    }

    // endregion

    // region ProfileView

    override fun openRedirectUrl(url: String?) {
        (requireActivity() as ProfileActivity).showPaymentCardUpdate(url)
    }

    override fun setCardDescription(description: String) {
        binding.cardDescription.text = description
    }

    override fun hideCardDetails() {
        binding.cardInfoContainer.visibility = View.GONE
    }

    override fun hideProgress() {
        binding.cardOperationProgress.visibility = View.GONE
    }

    override fun hideRemoveButton() {
        binding.cardSecondaryActionButton.visibility = View.GONE
    }

    override fun hideActionButton() {
        binding.cardActionButton.visibility = View.GONE
    }

    /**
     * Disabling keeps the remove button visible but unclickable. hideRemoveButton removes it from
     * layout with GONE.
     */
    override fun disableRemoveButton() {
        binding.cardSecondaryActionButton.isEnabled = false
    }

    /**
     * Only OK triggers removal. Cancel just dismisses, and nothing is sent to the presenter.
     */
    override fun showRemoveConfirmation() {
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.card_remove_alert_message))
                .setPositiveButton(
                        getString(R.string.ok),
                        { _, _ -> presenter.onRemoveConfirmed() }
                )
                .setNegativeButton(
                        getString(R.string.cancel),
                        { dialog, _ -> dialog?.dismiss() }
                )
                .show()
    }

    override fun showRemoveButton() {
        binding.cardSecondaryActionButton.visibility = View.VISIBLE
    }

    override fun showError(errorMessage: String) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Posts to the parent fragment manager. If no listener is registered yet, the latest result
     * for this key is held and replaces any earlier one.
     */
    override fun notifyPaymentMethodUpdated(updated: Boolean) {
        setFragmentResult(
                "PaymentMethodUpdateRequest",
                bundleOf("KEY_PAYMENT_METHOD_UPDATED" to updated)
        )
    }

    /**
     * Null while detached. The presenter then falls back to empty label text.
     */
    override fun currentContext(): Context? {
        return context
    }

    override fun showCardRemovedMessage() {
        Toast.makeText(context, R.string.card_removed, Toast.LENGTH_SHORT).show()
    }

    override fun showCardDetails() {
        binding.cardInfoContainer.visibility = View.VISIBLE
    }

    override fun enableRemoveButton() {
        binding.cardSecondaryActionButton.isEnabled = true
    }

    override fun showActionButton() {
        binding.cardActionButton.visibility = View.VISIBLE
    }

    override fun showProgress() {
        binding.cardOperationProgress.visibility = View.VISIBLE
    }

    override fun setActionButtonText(buttonText: String) {
        binding.cardActionButton.text = buttonText
    }

    // endregion
}
