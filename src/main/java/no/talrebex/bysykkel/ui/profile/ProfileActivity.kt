/*
 * Hosts the profile area in one fragment container. The container starts with the account screen,
 * and sub-screens are swapped in on the back stack with slide animations. onCreate builds the
 * ProfileSubcomponent that the activity's fragments inject from in onAttach, picks a first
 * sub-screen from the EXTRA_PROFILE_SUBSCREEN intent extra and ties the offline label to
 * SessionState. Invoices, receipts and other links open in a Custom Tab, whose connection is bound
 * in onStart and released in onStop. Other entry points show the card-update dialog, restart
 * onboarding or open onboarding for a purchase.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import io.intercom.android.sdk.Intercom

import javax.inject.Inject

import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.binding.ActivityProfileBinding
import no.talrebex.bysykkel.di.ProfileSubcomponent
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.base.BaseActivity
import no.talrebex.bysykkel.browser.ActivityLifecycleTracker
import no.talrebex.bysykkel.browser.CustomTabFallback
import no.talrebex.bysykkel.browser.CustomTabsConnector
import no.talrebex.bysykkel.browser.LegalLinks
import no.talrebex.bysykkel.feature.about.AboutFragment
import no.talrebex.bysykkel.tripHistory.TripHistoryFragment
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.profile.invoices.PaymentsFragment
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditFragment
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmCardFragment
import no.talrebex.bysykkel.ui.profile.notifications.NotificationConsentsFragment
import no.talrebex.bysykkel.util.ActivityNavigator

class ProfileActivity : BaseActivity() {

    @Inject
    lateinit var analytics: Analytics
    /**
     * Built in onCreate; openInvoice, openReceipt and openUriInCustomTab use it, so they must not
     * run earlier.
     */
    private lateinit var customTabsIntent: CustomTabsIntent
    private lateinit var customTabActivityHelper: ActivityLifecycleTracker
    private lateinit var binding: ActivityProfileBinding
    /**
     * Public so fragments such as PaymentCardUpdateFragment can inject themselves from it in
     * onAttach.
     */
    lateinit var profileComponent: ProfileSubcomponent

    override fun createContentView(): View = binding.root

    override val layoutId: Int =  0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate because fragments restored there are attached at once and
        // inject from this component in onAttach.
        profileComponent = (application as App).serviceComponent.profileSubcomponentFactory().create()
        profileComponent.injectProfileActivity(this)
        // The binding is inflated before super.onCreate because createContentView returns binding.root,
        // and layoutId is 0 so no layout id is used instead.
        binding = ActivityProfileBinding.inflate(LayoutInflater.from(this))

        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.darkprimary)
        customTabActivityHelper = ActivityLifecycleTracker()
        customTabsIntent = CustomTabsConnector.createIntent(this)
        // The label is hidden while SessionState reports logged in and shown otherwise; the
        // observer tied to this activity gets updates while the activity is started.
        SessionState.loggedInLiveData.observe(this) { isOnline ->
            updateOfflineView(isOnline)
        }
        // Runs on first creation only; on recreation the restored fragments and back stack are
        // kept as they were.
        if (savedInstanceState == null) {
            openSubScreenFromIntent()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unbind in onStop.
        customTabActivityHelper.bindCustomTabs(this)
        // Reads the current state on each start as well as taking the LiveData updates.
        updateOfflineView(SessionState.isLoggedIn())
    }

    override fun onStop() {
        super.onStop()
        customTabActivityHelper.unbind(this)
    }

    private fun openSubScreenFromIntent() {
        // The account screen always goes in first without a back-stack entry, so back from any
        // sub-screen opened below returns to it.
        openAccountTab()
        val subScreenIntentExtra = intent.getStringExtra("EXTRA_PROFILE_SUBSCREEN")
        if (!subScreenIntentExtra.isNullOrBlank()) {
            // Example: "Payments" and "Orders" both open PaymentsFragment with "Orders". An
            // unknown or blank value leaves only the account screen, and "Intercom" opens the
            // messenger over it without adding a fragment.
            when (subScreenIntentExtra) {
                "ProfileEdit" -> openProfileEdit()
                "PaymentMethod" -> openPaymentMethod()
                "NotificationOptions" -> openNotificationOptions()
                "Invoices" -> openPayments("Invoices")
                "Orders" -> openPayments("Orders")
                "Payments" -> openPayments("Orders")
                "Intercom" -> startIntercomConversation()
                "MilanAtm" -> openMilanAtm()
                "TripHistory" -> openTripHistory()
            }
        }
    }

    /**
     * isOnline receives the logged-in flag from SessionState, not a network state.
     */
    private fun updateOfflineView(isOnline: Boolean) {
        if (isOnline) {
            binding.offlineLabel.visibility = View.GONE
        } else {
            binding.offlineLabel.visibility = View.VISIBLE
        }
    }

    private fun openAccountTab() {
        supportFragmentManager
                .beginTransaction()
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, ProfileFragment2.newInstance(), "Account")
                .commit()
        analytics.screenView("Open tab - Profile")
    }

    private fun startIntercomConversation() {
        analytics.trackEvent("Profile", "Start Intercom conversation")
        Intercom.client().displayMessenger()
    }

    /**
     * Builds the invoice URI from the token and passes a CustomTabFallback titled with the
     * invoices string.
     */
    fun openInvoice(invoiceToken: String) =
        ActivityLifecycleTracker.openCustomTab(
                this,
                customTabsIntent,
                LegalLinks.getInvoiceUri(invoiceToken),
                CustomTabFallback(getString(R.string.profile_payments_invoices)))

    /**
     * Same as openInvoice, with the receipt URI and the receipts title.
     */
    fun openReceipt(orderToken: String) =
        ActivityLifecycleTracker.openCustomTab(
                this,
                customTabsIntent,
                LegalLinks.getReceiptUri(orderToken),
                CustomTabFallback(getString(R.string.receipts)))

    fun openUriInCustomTab(uri: Uri, fallbackTitle: String) {
        ActivityLifecycleTracker.openCustomTab(this, customTabsIntent, uri, CustomTabFallback(fallbackTitle))
    }

    /**
     * The dialog reports its outcome as the "PaymentMethodWebUpdateRequest" fragment result on
     * supportFragmentManager when it is dismissed.
     */
    fun showPaymentCardUpdate(payUrl: String?) {
        PaymentCardUpdateFragment.newInstance(payUrl).show(supportFragmentManager, "PaymentCardUpdateWeb")
    }

    fun openAbout() {
        // Each sub-screen opener follows this pattern: the four animations are given in enter,
        // exit, pop-enter, pop-exit order, the container is replaced, and a back-stack entry named
        // like the tag lets back restore the previous screen.
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2)
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, AboutFragment.newInstance(), "About")
                .addToBackStack("About")
                .commit()
    }

    /**
     * Same pattern as openAbout, with MilanAtmCardFragment under "MilanATMCard".
     */
    fun openMilanAtm() {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2)
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, MilanAtmCardFragment.newInstance(), "MilanATMCard")
                .addToBackStack("MilanATMCard")
                .commit()
    }

    /**
     * Same pattern, with NotificationConsentsFragment under "ProfileNotifications".
     */
    fun openNotificationOptions() {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2)
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, NotificationConsentsFragment.newInstance(), "ProfileNotifications")
                .addToBackStack("ProfileNotifications")
                .commit()
    }

    /**
     * Opens ProfileFragment, not the ProfileFragment2 used for the account screen, under
     * "PaymentMethodDetails".
     */
    fun openPaymentMethod() {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2)
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, ProfileFragment.newInstance(), "PaymentMethodDetails")
                .addToBackStack("PaymentMethodDetails")
                .commit()
    }

    /**
     * subScreen is passed on to PaymentsFragment; the intent mapping supplies "Invoices" or
     * "Orders".
     */
    fun openPayments(subScreen: String) {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2)
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, PaymentsFragment.newInstance(subScreen), "Payments")
                .addToBackStack("Payments")
                .commit()
    }

    fun openProfileEdit() {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2)
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, ProfileEditFragment.newInstance(), "ProfileEdit")
                .addToBackStack("ProfileEdit")
                .commit()
    }

    /**
     * Same pattern, and in addition it logs a screen view after the commit.
     */
    fun openTripHistory() {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2)
                .replace(no.talrebex.bysykkel.skrova.production.R.id.fragment_container, TripHistoryFragment.newInstance(), "TripHistory")
                .addToBackStack("TripHistory")
                .commit()
        analytics.screenView("Open tab - Trip History")
    }

    /**
     * Logs out through App, then hands the onboarding auth intent to
     * ActivityNavigator.startAndClearStack.
     */
    fun restartOnboarding() {
        (application as App).logout()
        ActivityNavigator.startAndClearStack(this, OnboardingActivity.createAuthIntent(this))
    }

    /**
     * Sets key_is_new_user to false and key_purchase_product to true. This activity is not
     * finished, so it stays in the task below onboarding.
     */
    fun openOnboardingForPurchase() {
        val onboardingIntent = Intent(this, OnboardingActivity::class.java).apply {
            putExtra("key_is_new_user", false)
            putExtra("key_purchase_product", true)
        }
        startActivity(onboardingIntent)
    }

    companion object
}
