/*
 * Login start screen: it inflates fragment_auth, sends clicks on its two buttons to AuthPresenter,
 * and passes the presenter's navigation calls on to the hosting activity. The presenter is
 * injected in onAttach from the host's onboarding component. It is attached in onViewCreated and
 * detached in onDestroyView, so it reaches this fragment only while a view exists. The cast in
 * onAttach requires the host to be an OnboardingActivity.
 */
package no.talrebex.bysykkel.feature.login.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import javax.inject.Inject
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingCallbacks

/**
 * First screen when a login is required: log in with a phone number, or buy a subscription.
 */
class AuthFragment : BaseFragment() {

    @Inject
    lateinit var presenter: AuthPresenter

    private var listener: OnboardingCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as OnboardingActivity).onboardingComponent.inject(this)
        // A host that does not implement OnboardingCallbacks leaves this null, and both open
        // methods then do nothing.
        listener = context as? OnboardingCallbacks
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_auth, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)

        view.findViewById<Button>(R.id.auth_login_button).setOnClickListener { presenter.onLoginClicked() }
        view.findViewById<Button>(R.id.auth_buy_subscription_button).setOnClickListener { presenter.onBuySubscriptionClicked() }
    }

    override fun onDestroyView() {
        // Detached before the view goes, so a later click result cannot reach this fragment
        // through the presenter.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun openLogin() {
        listener?.showPurchaseOptions()
    }

    fun openBuySubscription() {
        listener?.showBuySubscription()
    }

    companion object {
        fun newInstance(): AuthFragment = AuthFragment()
    }
}
