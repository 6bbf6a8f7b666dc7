package no.talrebex.bysykkel.ui.onboarding.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.binding.OnboardingPaymentConfirmationBinding
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingRouter

/**
 * Shown once the payment page reports success: tells whether the subscription is active or its
 * payment still being processed, and goes on as an approved purchase when confirmed.
 */
class ConsentFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = OnboardingPaymentConfirmationBinding.inflate(inflater, container!!, false)
        // The user was fetched again after the payment; without a subscription yet the order is
        // still pending.
        if (DataModelStore.getInstance().user?.hasSubscription() != true) {
            binding.paymentConfirmationText.setText(R.string.check_subscription_later)
        }
        binding.confirmationButton.setOnClickListener { (activity as? OnboardingRouter)?.onPurchaseApproved() }
        return binding.root
    }

    companion object {
        /** The host routes by its own new-user flag when the purchase is approved. */
        fun newInstance(@Suppress("UNUSED_PARAMETER") isNewUser: Boolean): ConsentFragment = ConsentFragment()
    }
}
