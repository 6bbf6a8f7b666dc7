/*
 * Runs the onboarding terms screen. In onAttach it gets its presenter from the host
 * OnboardingActivity's component, and in onViewCreated it binds the views. Button clicks and
 * checkbox changes go to the presenter, which answers through the TermsView methods below to
 * switch the progress bar, the consent checkbox and the accept button. The presenter is attached
 * to the view in onViewCreated, detached in onDestroyView and disposed only in onDestroy. Custom
 * tabs are bound in onStart and unbound in onStop against the host activity. Moving on after
 * acceptance goes to the context only if it implements OnboardingRouter.
 */
package no.talrebex.bysykkel.ui.onboarding.terms

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import javax.inject.Inject

import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.browser.ActivityLifecycleTracker
import no.talrebex.bysykkel.browser.CustomTabFallback
import no.talrebex.bysykkel.browser.CustomTabsConnector
import no.talrebex.bysykkel.browser.LegalLinks
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingRouter

/**
 * Onboarding screen where the user accepts the terms of use.
 */
class TermsFragment : BaseFragment(), TermsView {

    /**
     * Injected in onAttach, which casts requireActivity() to OnboardingActivity, so hosting this
     * fragment in any other activity throws a ClassCastException there.
     */
    @Inject
    lateinit var presenter: TermsPresenter

    /**
     * All views are assigned in onViewCreated, so a presenter callback that arrives before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tvToolbarTitle: TextView
    private lateinit var btnAcceptTos: Button
    private lateinit var progress: ProgressBar
    private lateinit var btnFullTerms: TextView
    private lateinit var responsibilityForVehicleHeader: TextView
    private lateinit var responsibilityForVehicleDescription: TextView
    private lateinit var checkboxSendDataOut: CheckBox

    /**
     * Null when the context is not an OnboardingRouter or after onDetach, and then navigateToNext
     * does nothing.
     */
    private var navigator: OnboardingRouter? = null
    /**
     * Created again in each onCreateView; until then the safe calls in onStart and onStop skip
     * binding.
     */
    private var customTabsHelper: ActivityLifecycleTracker? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as OnboardingActivity).onboardingComponent.inject(this)
        navigator = context as? OnboardingRouter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The color goes on the host activity's window, not on this fragment's view.
        val window = activity?.window
        window?.let {
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.darkprimary)
        }
        customTabsHelper = ActivityLifecycleTracker()
        return inflater.inflate(R.layout.fragment_onboarding_terms, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard keeps onDestroy from throwing if injection never ran. Dispose drops the accept
        // request's subscription.
        if (::presenter.isInitialized) {
            presenter.dispose()
        }
    }

    override fun onDestroyView() {
        // Detaching before super stops the presenter from calling into views that are being torn
        // down.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        navigator = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back from the custom tab or from the background logs
        // the screen again.
        presenter.trackScreenOpened()
        customTabsHelper?.bindCustomTabs(requireActivity())
    }

    override fun onStop() {
        super.onStop()
        customTabsHelper?.unbind(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)

        progress = view.findViewById(R.id.accept_terms_progress)

        tvToolbarTitle = view.findViewById(R.id.tv_custom_toolbar_title)
        tvToolbarTitle.text = getString(R.string.terms_of_use)
        tvToolbarTitle.visibility = View.VISIBLE

        responsibilityForVehicleHeader = view.findViewById(R.id.vehicle_responsibility_header)
        responsibilityForVehicleDescription = view.findViewById(R.id.vehicle_responsibility_description)

        // form may return null, and then the text falls back to empty.
        responsibilityForVehicleHeader.text =
                Gestalt.current().form(view.context, Gestalt.TranslationId.TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_TITLE) ?: ""
        responsibilityForVehicleDescription.text =
                Gestalt.current().form(view.context, Gestalt.TranslationId.TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_EXPLANATION) ?: ""

        btnAcceptTos = view.findViewById(R.id.btn_accept_tos)
        btnAcceptTos.setOnClickListener {
            onAcceptClick(it)
        }

        btnFullTerms = view.findViewById(R.id.btn_full_terms)
        btnFullTerms.setOnClickListener {
            onFullTermsClick(it)
        }

        checkboxSendDataOut = view.findViewById(R.id.consent_send_data_out)
        // The listener is set before updateConsentState. If the cached user has agreed,
        // setSendDataChecked(true) changes the checkbox from unchecked, fires this listener and
        // passes true to the presenter. If the flag is false the state does not change and nothing
        // fires, which leaves the presenter at its default of false.
        checkboxSendDataOut.setOnCheckedChangeListener { buttonView, isChecked ->
            onSendDataChanged(buttonView, isChecked)
        }

        // Must stay last, because it shows or hides the checkbox and sets its state, so every view
        // must already be bound.
        presenter.updateConsentState()
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showSendDataCheckbox() {
        checkboxSendDataOut.visibility = View.VISIBLE
    }

    override fun hideSendDataCheckbox() {
        checkboxSendDataOut.visibility = View.GONE
    }

    /**
     * Re-enables the full-terms link as well, because disableAcceptButton turns it off while a
     * request runs.
     */
    override fun enableAcceptButton() {
        btnAcceptTos.isEnabled = true
        btnAcceptTos.visibility = View.VISIBLE
        btnFullTerms.isEnabled = true
    }

    override fun disableAcceptButton() {
        btnAcceptTos.isEnabled = false
        // INVISIBLE keeps the button's layout space, so the screen does not shift while progress
        // shows.
        btnAcceptTos.visibility = View.INVISIBLE
        btnFullTerms.isEnabled = false
    }

    override fun showGenericError() {
        showToast(R.string.error_generic)
    }

    override fun showNoConnectionError() {
        showToast(R.string.error_no_connection)
    }

    override fun navigateToNext() {
        navigator?.onTermsAccepted()
    }

    override fun openFullTermsPage() {
        // Opens the terms-of-use URI from LegalLinks against the host activity, with an intent
        // built by CustomTabsConnector and a CustomTabFallback titled with the terms string.
        val activity = requireActivity()
        ActivityLifecycleTracker.openCustomTab(
                activity,
                CustomTabsConnector.createIntent(requireContext()),
                LegalLinks.getTermsOfUseUri(),
                CustomTabFallback(getString(R.string.terms_of_use))
        )
    }

    override fun setSendDataChecked(checked: Boolean) {
        checkboxSendDataOut.isChecked = checked
    }

    private fun onAcceptClick(view: View?) {
        presenter.acceptTerms()
    }

    private fun onFullTermsClick(view: View?) {
        presenter.openFullTerms()
    }

    private fun onSendDataChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        presenter.setSendDataConsent(isChecked)
    }

    private fun showToast(strResId: Int) {
        // context is null once the fragment is detached, and then no toast is shown.
        context?.let {
            Toast.makeText(it, strResId, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        fun create(): TermsFragment {
            return TermsFragment()
        }
    }
}
