/*
 * Runs onboarding in one activity, showing each step as a fragment in a single container, and
 * picks the first step from intent extras on first creation only. Fragments report back through
 * the implemented callback, router and listener interfaces, and the activity moves on to terms,
 * products, phone number, one-time code, before-you-proceed, profile input, consent or the map.
 * State shared across steps lives in the isNewUser flag and in extras written onto the activity's
 * own intent, such as the chosen product, which later steps read back. A subscription to auth
 * errors is kept only between onStart and onStop and forces a logout. The before-you-proceed back
 * stack id is saved across recreation so showError can return to that screen.
 */
package no.talrebex.bysykkel.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.OnboardingSubcomponent
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.base.BaseActivity
import no.talrebex.bysykkel.feature.login.auth.AuthFragment
import no.talrebex.bysykkel.login.code.OneTimeCodeFragment
import no.talrebex.bysykkel.login.sms.PhoneNumberFragment
import no.talrebex.bysykkel.stationmap.MarkerUpdateListener
import no.talrebex.bysykkel.stationmap.StationsMapFragment
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.purchase.BeforeYouProceedFragment as OnboardingBeforeYouProceedFragment
import no.talrebex.bysykkel.ui.onboarding.consent.ConsentFragment
import no.talrebex.bysykkel.ui.onboarding.payment.PaymentFragment
import no.talrebex.bysykkel.ui.onboarding.payment.VerifyCodeFragment
import no.talrebex.bysykkel.ui.onboarding.products.ProductsFragment
import no.talrebex.bysykkel.ui.onboarding.products.OnboardingCallbacks as ProductsListener
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataFragment
import no.talrebex.bysykkel.ui.onboarding.terms.TermsFragment
import no.talrebex.bysykkel.ui.onboarding.pager.PaymentFragment as WebPageFragment
import no.talrebex.bysykkel.util.ActivityNavigator
import no.talrebex.bysykkel.util.DisplayNames
import no.talrebex.bysykkel.util.FragmentUtils
import no.talrebex.bysykkel.util.KeyboardUtils
import timber.log.Timber

class OnboardingActivity : BaseActivity(), OnboardingCallbacks, OnboardingRouter,
        ProductsListener, VerifyCodeFragment.VerifyCodeListener, MarkerUpdateListener {
    /**
     * Its authErrorSubject is subscribed in onStart and disposed in onStop.
     */
    @Inject lateinit var networkErrorRepository: AuthErrorReporter
    @Inject lateinit  var analytics: Analytics

    /**
     * Created and used for injection in onCreate before super.onCreate, so injected fields are set
     * before fragments are restored.
     */
    lateinit var onboardingComponent: OnboardingSubcomponent

    /**
     * Holds the auth-error subscription; replaced on each onStart and disposed on each onStop.
     */
    private var disposable: Disposable? = null

    /**
     * Read from the intent in onCreate, defaulting to true when the extra is absent.
     * routeExistingUser can switch it to true, and it steers the branches in onProductSelected,
     * onGiftCardPurchase, onTermsAccepted, onPurchaseApproved and routeByProfileCompleteness.
     */
    private var isNewUser = false

    /**
     * Back stack entry id from the last before-you-proceed commit; -1 means there is none. It is
     * saved and restored with the instance state.
     */
    private var beforeYouProceedTransactionId: Int = -1

    private fun showAuthScreen() {
        FragmentUtils.showFragment(supportFragmentManager, AuthFragment.newInstance())
    }

    private fun showProductsScreen() {
        FragmentUtils.showTaggedFragment(supportFragmentManager, ProductsFragment.newInstance(true), "Products")
    }

    override fun showVerificationCodeForProduct(countryCode: String, sentToNumber: String, giftCardCode: String, product: Product) {
        val fragment = OneTimeCodeFragment.createForNewUser(countryCode, sentToNumber, giftCardCode, product)
        FragmentUtils.replaceFragment(supportFragmentManager, fragment)
    }

    override fun onProductActionRequested(code: String, product: Product) {
        FragmentUtils.replaceFragment(supportFragmentManager, VerifyCodeFragment.newInstance(code, product))
    }

    private fun forceLogout() {
        // Without a stored API token it returns early, so it neither logs out nor relaunches.
        if (!DataModelStore.getInstance().hasApiToken()) {
            return
        }

        (application as? App)?.logout()
        // The new instance gets the auth extra, so its onCreate shows the auth screen first.
        ActivityNavigator.startActivityNewTask(this, IntentFactory.createAuthIntent(this))
    }

    private fun observeNetworkErrors() {
        // Each emission on the subject ends in forceLogout.
        disposable = networkErrorRepository.authErrorSubject.subscribe { this.handleAuthError() }
    }

    private fun handleAuthError() {
        Timber.d("Handle auth error (onboarding)")
        forceLogout()
    }

    private fun disposeNetworkSubscription() {
        disposable?.dispose()
    }

    private fun checkProfileCompleteness() {
        val userCache = DataModelStore.getInstance().user
        // Without a cached user there is nothing to check, so a generic error toast is shown and
        // the session is ended.
        if (userCache != null) {
            Timber.d("Cached user exists.")
            routeByProfileCompleteness(userCache)
        } else {
            Timber.e("Trying to verify profile completeness: cached user is null. Force logout.")
            Toast.makeText(this, no.talrebex.bysykkel.skrova.production.R.string.error_generic, Toast.LENGTH_SHORT).show()
            forceLogout()
        }
    }

    private fun routeExistingUser() {
        val userCache = DataModelStore.getInstance().user
        // An existing user who never accepted terms is treated as new. The extra is also written
        // to the intent, so a recreated activity reads isNewUser as true in onCreate.
        if (userCache != null && !userCache.agreedToTerms) {
            Timber.d("Showing Terms for existing user, who has no accepted Terms (considering as New user)")

            intent.putExtra("key_is_new_user", true)
            isNewUser = true
            showTerms()
        } else {
            Timber.d("Existing user already accepted terms. Checking profile completeness.")
            checkProfileCompleteness()
        }
    }

    private fun routeByProfileCompleteness(user: User) {
        // A new user goes to profile input even when the profile is complete; only a non-new user
        // with a complete profile reaches the map.
        if (user.hasCompleteProfile() && !isNewUser) {
            Timber.d("User has complete profile and it is not new user. Going to map.")

            openMap()
        } else {
            Timber.d("Ask for profile data input.")
            showProfileOrBack()
        }
    }

    private fun showProfileOrBack() {
        // With entries on the back stack, profile input opens as a separate activity through
        // createProfileInputIntent; with an empty stack it replaces the current fragment here.
        if (supportFragmentManager.backStackEntryCount > 0) {
            ActivityNavigator.startActivity(this, IntentFactory.createProfileInputIntent(this, isNewUser))
        } else {
            showProfileInput()
        }
    }

    private fun showProfileInput() {
        Timber.d("Requesting profile data screen as newUser=%b", isNewUser)

        FragmentUtils.replaceFragment(supportFragmentManager, ProfileDataFragment.newInstance())
    }

    private fun showTerms() {
        FragmentUtils.showFragment(supportFragmentManager, TermsFragment.create())
    }

    override fun showConsentScreen(isNewUser: Boolean) {
        // Popping or committing after the state is saved would throw, so the call is skipped
        // entirely in that case.
        if (!supportFragmentManager.isStateSaved) {
            // Pops back to the entry with id 0 inclusive, then shows consent without adding it to
            // the back stack.
            supportFragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            val fragment = ConsentFragment.newInstance(isNewUser)
            FragmentUtils.replaceFragment(supportFragmentManager, fragment, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate, which is where restored fragments are
        // re-attached.
        onboardingComponent = (application as App).serviceComponent.onboardingSubcomponentFactory().create()
        onboardingComponent.injectOnboardingActivity(this)

        super.onCreate(savedInstanceState)

        // Defaults to true, so intents built by createAuthIntent count as a new user.
        isNewUser = intent.getBooleanExtra("key_is_new_user", true)
        if (savedInstanceState == null) {
            // The first matching branch wins: auth required, then profile input, then new user.
            // The purchase-product extra is only checked for existing users. On recreation the
            // restored fragments are kept, and no branch runs.
            when {
                intent.getBooleanExtra("key_is_auth_required", false) -> showAuthScreen()
                intent.getBooleanExtra("key_profile_input", false) -> showProfileInput()
                isNewUser -> {
                    Timber.d("Showing Terms for new user")
                    showTerms()
                }
                intent.getBooleanExtra("key_purchase_product", false) -> {
                    Timber.d("Showing products screen as purchasing new subscription as existing user.")
                    showProductsScreen()
                }
                else -> routeExistingUser()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        beforeYouProceedTransactionId = savedInstanceState.getInt("key_before_you_proceed_fragment_transaction_id", -1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key_before_you_proceed_fragment_transaction_id", beforeYouProceedTransactionId)
    }

    override fun onStart() {
        super.onStart()
        observeNetworkErrors()
    }

    override fun onStop() {
        super.onStop()
        disposeNetworkSubscription()
    }

    override fun showBuySubscription() {
        analytics.trackEvent("Login", "Buy subscription")
        FragmentUtils.replaceFragment(supportFragmentManager, ProductsFragment.newInstance())
    }

    override fun openWebPage(url: String) {
        FragmentUtils.replaceFragment(supportFragmentManager, WebPageFragment.newInstance(url))
    }

    override fun onProductSelected(productToPurchase: Product) {
        // Stored on the activity's intent so onTermsAccepted can read the product back later.
        intent.putExtra("key_product", productToPurchase)

        // New users enter a phone number first. Existing users go straight to before-you-proceed
        // with the default empty gift card code.
        if (isNewUser) {
            val phoneNumberFragment = PhoneNumberFragment.newInstanceForGiftCard(productToPurchase)
            FragmentUtils.replaceFragment(supportFragmentManager, phoneNumberFragment)
        } else {
            showBeforeYouProceedScreen(productToPurchase)
        }
    }

    override fun showPurchaseOptions() {
        FragmentUtils.replaceFragment(supportFragmentManager, PhoneNumberFragment.newInstance())
    }

    override fun onUpdate() {
        // Pops a single back stack entry.
        supportFragmentManager.popBackStack()
    }

    override fun hideKeyboard() {
        val inputMethodManager = DisplayNames.getInputMethodManager(this)
        val windowToken = window.decorView.windowToken

        KeyboardUtils.hideSoftInput(inputMethodManager, windowToken)
    }

    override fun onTermsAccepted() {
        // Both the product and the gift card code come from extras written by onProductSelected or
        // by restartWithProduct.
        val productToPurchase = intent.getParcelableExtra<Product>("key_product")

        // Without a product, or for an existing user, it falls through to the profile check.
        if (isNewUser && productToPurchase != null) {
            // A missing code becomes an empty string.
            val giftCardCode = intent.getStringExtra("key_gift_card_code") ?: ""

            Timber.d("onTermsAccepted: BeforeYouProceed for new user purchasing product")
            showBeforeYouProceedScreen(productToPurchase, giftCardCode)
        } else {
            Timber.d("onTermsAccepted: Checking profile completeness.")
            checkProfileCompleteness()
        }
    }

    override val layoutId: Int get() {
        return no.talrebex.bysykkel.skrova.production.R.layout.activity_onboarding
    }

    override fun showVerificationCode(countryCode: String, sentToNumber: String, giftCardCode: String?) {
        val fragment = OneTimeCodeFragment.createForExistingUser(countryCode, sentToNumber, giftCardCode)
        FragmentUtils.replaceFragment(supportFragmentManager, fragment)
    }

    override fun restartAsExistingUser() {
        // With isNewUser false and no purchase extra, the new instance's onCreate reaches
        // routeExistingUser.
        val intent = Intent(this, OnboardingActivity::class.java)
        intent.putExtra("key_is_new_user", false)

        ActivityNavigator.startActivity(this, intent)
    }

    override fun restartWithProduct(product: Product, giftCardCode: String) {
        // The new instance shows terms because it is flagged as a new user. Its onTermsAccepted
        // then finds this product and code and opens before-you-proceed.
        val intent = Intent(this, OnboardingActivity::class.java)
        intent.putExtra("key_is_new_user", true)
        intent.putExtra("key_product", product)
        intent.putExtra("key_gift_card_code", giftCardCode)

        ActivityNavigator.startActivity(this, intent)
    }

    override fun onGiftCardPurchase(giftCardCode: String, product: Product) {
        if (isNewUser) {
            val fragment = PhoneNumberFragment.newInstanceForGiftCard(product, giftCardCode)
            FragmentUtils.replaceFragment(supportFragmentManager, fragment)
        } else {
            showBeforeYouProceedScreen(product, giftCardCode)
        }
    }

    override fun showBeforeYouProceedScreen(product: Product, giftCardCode: String) {
        val fragment = OnboardingBeforeYouProceedFragment.newInstance(product, giftCardCode, isNewUser)
        // The commit is added to the back stack, and its id is kept for showError.
        beforeYouProceedTransactionId = FragmentUtils.replaceFragment(supportFragmentManager, fragment, addToBackStack = true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this request code is forwarded, and only to a fragment returned by
        // findBeforeYouProceedFragment.
        if (requestCode == 7) {
            findBeforeYouProceedFragment(supportFragmentManager)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showError(errorMessage: String) {
        // When an id is stored, everything above the before-you-proceed entry is popped and the
        // error is shown there if that screen is found after the immediate pop. Otherwise
        // the stack is cleared and a toast is shown.
        if (beforeYouProceedTransactionId >= 0) {
            // Flags 0 keep the entry with this id and pop only the entries above it.
            supportFragmentManager.popBackStackImmediate(beforeYouProceedTransactionId, 0)
            val fragment = supportFragmentManager.findFragmentById(no.talrebex.bysykkel.skrova.production.R.id.fragment) as? OnboardingBeforeYouProceedFragment
            if (fragment != null) {
                fragment.showError(errorMessage)
                return
            }
            // The screen was not found, so the id is cleared and later errors go straight to the
            // toast path.
            beforeYouProceedTransactionId = -1
        }
        // Pops back to the entry with id 0 inclusive before showing the message as a toast.
        supportFragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
    }

    override fun openMap() {
        ActivityNavigator.navigateTo(this, MainActivity::class.java)
    }

    override fun showPaymentScreen() {
        FragmentUtils.replaceFragment(supportFragmentManager, PaymentFragment.newInstance())
    }

    override fun onPurchaseApproved() {
        // New users still go through the profile check. Existing users skip it.
        if (isNewUser) {
            Timber.d("Purchase approved for new user. Checking profile completeness.")

            checkProfileCompleteness()
        } else {
            Timber.d("Purchase approved for existing user. Going directly to map.")

            openMap()
        }
    }

    override fun onStepCompleted() {
        FragmentUtils.replaceFragment(supportFragmentManager, StationsMapFragment.newInstance(true))
    }

    override fun createContentView(): View {
        TODO("not implemented")
    }

    companion object IntentFactory {
        /**
         * Used by forceLogout to restart onboarding at the auth screen.
         */
        fun createAuthIntent(context: Context): Intent {
            val intent = Intent(context, OnboardingActivity::class.java)
            intent.putExtra("key_is_auth_required", true)
            return intent
        }

        /**
         * Used by showProfileOrBack. onCreate reads the profile-input extra before the new-user
         * check, so profile input opens first.
         */
        fun createProfileInputIntent(context: Context, newUser: Boolean): Intent {
            val intent = Intent(context, OnboardingActivity::class.java)
            intent.putExtra("key_is_new_user", newUser)
            intent.putExtra("key_profile_input", true)
            return intent
        }
    }

    /**
     * Returns the container's fragment only when it is a StationsMapFragment, otherwise null. With
     * null, onActivityResult forwards nothing.
     */
    private fun findBeforeYouProceedFragment(fragmentManager: FragmentManager): StationsMapFragment? {
        val fragment = fragmentManager.findFragmentById(no.talrebex.bysykkel.skrova.production.R.id.fragment)
        if (fragment is StationsMapFragment) {
            return fragment
        }
        return null
    }
}
