/*
 * Shows the orders held by UnpaidOrdersViewModel and passes the view model's one-off events on to
 * the user or to the host activity. Injection in onAttach must happen before the viewModels
 * delegate is first read in onCreateView, because its factory lambda reads viewModelFactory. Order
 * lists flow from LiveData into the adapter through submitList. Error resource ids and platform
 * errors become long toasts, while receipt taps and card navigation are handed to ProfileActivity.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import javax.inject.Inject
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.binding.OrdersInfoBinding
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.ui.profile.ProfileActivity

/**
 * Lists the user's orders with the unpaid-orders payoff section; completed orders open their
 * receipt. The hosting activity must be a ProfileActivity.
 */
class OrdersFragment : BaseFragment(), ReceiptOpener {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Lazy: the factory lambda runs on first access, so viewModelFactory must already be injected
     * by then.
     */
    private val viewModel by viewModels<UnpaidOrdersViewModel> { viewModelFactory }
    private lateinit var binding: OrdersInfoBinding
    /**
     * Created with the fragment, so the same adapter is attached again if the view is recreated;
     * the fragment itself serves as the adapter's ReceiptOpener.
     */
    private var adapter = OrderAdapter(this)

    /**
     * When the fragment has no context, the error is dropped without any message.
     */
    private fun showError(error: UipPlatformError) {
        context?.let {
            Toast.makeText(it, error.getLocalizedErrorDescription(it), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * message is a string resource id coming from errorResIdEvent.
     */
    private fun showToast(message: Int) {
        context?.let {
            Toast.makeText(it, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Forwards the tapped order's token to the host activity.
     */
    override fun openReceipt(orderToken: String) {
        (activity as ProfileActivity).openReceipt(orderToken)
    }

    /**
     * A false value does nothing; the data is refreshed only when the fragment becomes visible.
     */
    fun refreshOnVisible(visible: Boolean) {
        if (visible) viewModel.refresh()
    }

    /**
     * The component is reached through the activity, which is available once super.onAttach has
     * run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = OrdersInfoBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        // Lets binding expressions observe LiveData in the view model for as long as the view
        // lives.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ordersList.layoutManager = LinearLayoutManager(view.context)
        binding.ordersList.adapter = adapter

        // Observing with viewLifecycleOwner removes the observers when the view is destroyed, so a
        // recreated view does not register them twice.
        viewModel.ordersInfoLiveData.observe(viewLifecycleOwner, { orders -> adapter.submitList(orders) })
        viewModel.errorResIdEvent.observe(viewLifecycleOwner, ::showToast)
        viewModel.platformErrorEvent.observe(viewLifecycleOwner, ::showError)
        // Adding or changing the card happens on the payment method screen.
        viewModel.cardNavigationEvent.observe(viewLifecycleOwner, { (activity as ProfileActivity).openPaymentMethod() })
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle setup.
         */
        fun newInstance() = OrdersFragment()
    }
}
