/*
 * Runs the About screen inside ProfileActivity. onAttach injects analytics from the activity's
 * profileComponent. onCreateView inflates the binding. onViewCreated installs the toolbar as the
 * action bar, makes each row open its LegalLinks address in the activity's custom tab, fills in
 * the operator and version text, and logs a screen view. onDestroyView then hands the action bar
 * back. Any host other than ProfileActivity makes the casts throw.
 */
package no.talrebex.bysykkel.feature.about

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import javax.inject.Inject
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.binding.FragmentAboutBinding
import no.talrebex.bysykkel.browser.LegalLinks
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.profile.ProfileActivity

/**
 * About screen: links to how it works, the terms, the privacy notice and the open source
 * licences, each opened in a custom tab, plus the city operator and the app version.
 */
class AboutFragment : BaseFragment() {

    @Inject
    lateinit var analytics: Analytics

    private lateinit var binding: FragmentAboutBinding

    /**
     * Injecting here, before any view exists, guarantees analytics is set by the time
     * onViewCreated uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentAboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(binding.toolbar.toolbar)
        // The action bar here is the toolbar set on the line above. If it is missing, the title
        // and up button are skipped.
        activity.supportActionBar?.let {
            it.setTitle(R.string.profile_about_title)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // The tab title is resolved when the row is tapped, from the string resource paired with
        // each address.
        binding.howItWorksRow.setOnClickListener { open(LegalLinks.getHowItWorksUri(), R.string.how_it_works) }
        binding.termsOfUseRow.setOnClickListener { open(LegalLinks.getTermsOfUseUri(), R.string.terms_of_use) }
        binding.termsOfPurchaseRow.setOnClickListener { open(LegalLinks.getTermsOfPurchaseUri(), R.string.terms_of_purchase) }
        binding.privacyRow.setOnClickListener { open(LegalLinks.getPrivacyPolicyUri(), R.string.privacy_notice_link_text) }
        binding.ossLibrariesRow.setOnClickListener { open(LegalLinks.getLicensesUri(), R.string.profile_about_open_source_libraries) }

        val cityOperator = DataModelStore.getInstance().getCityOperator()
        // An empty operator name hides the blurb. For example, "" gives GONE, while any other name
        // is shown through the formatted string.
        binding.tvOperatedByBlurb.visibility = if (cityOperator.isEmpty()) View.GONE else View.VISIBLE
        binding.tvOperatedByBlurb.text = getString(R.string.profile_about_operated_by, cityOperator)
        // Flag 0 asks for the basic package info, which includes versionName.
        val versionName = view.context.packageManager.getPackageInfo(view.context.packageName, 0).versionName
        binding.tvVersionInfo.text = getString(R.string.profile_about_version_info, versionName)
        // This runs each time the view is created, so coming back from the back stack logs another
        // screen view.
        analytics.screenView("About")
    }

    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
    }

    /**
     * Delegates to ProfileActivity, which opens the address with the resolved title.
     */
    private fun open(uri: Uri, titleRes: Int) {
        (requireActivity() as ProfileActivity).openUriInCustomTab(uri, getString(titleRes))
    }

    companion object {
        /**
         * The fragment takes no arguments, so a bare instance is enough.
         */
        fun newInstance() = AboutFragment()
    }
}
