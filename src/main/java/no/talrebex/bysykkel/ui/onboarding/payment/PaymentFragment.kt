package no.talrebex.bysykkel.ui.onboarding.payment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import javax.inject.Inject
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.binding.RedeemGiftCardBinding
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.products.OnboardingCallbacks
import no.talrebex.bysykkel.util.describeError

/**
 * Lets the user enter a voucher code; a valid code is handed on with the product it gives.
 */
class PaymentFragment : BaseFragment(), SummaryView {

    @Inject
    lateinit var presenter: SummaryPresenter

    @Inject
    lateinit var analytics: Analytics

    private var listener: OnboardingCallbacks? = null

    private lateinit var binding: RedeemGiftCardBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as OnboardingActivity).onboardingComponent.inject(this)
        listener = context as? OnboardingCallbacks
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RedeemGiftCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)

        binding.actionButton.setOnClickListener {
            val code = binding.codeInput.text.toString().trim()
            if (code.isNotEmpty()) {
                analytics.trackEvent("Onboarding", "Redeem voucher code")
                presenter.validateCode(code)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.dispose()
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun showProgress() {
        binding.errorLayout.visibility = View.GONE
        binding.actionButton.startLoading()
    }

    override fun hideProgress() {
        binding.actionButton.isEnabled = true
    }

    override fun showProductForCode(code: String, product: Product) {
        listener?.onProductActionRequested(code, product)
    }

    override fun showError(error: Throwable) {
        context?.let {
            binding.errorMessage.text = error.describeError(it)
            binding.errorLayout.visibility = View.VISIBLE
        }
    }

    companion object {
        fun newInstance(): PaymentFragment = PaymentFragment()
    }
}
