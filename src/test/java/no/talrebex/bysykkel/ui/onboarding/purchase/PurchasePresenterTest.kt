/*
 * Tests buying as a logged-in rider in onboarding opened with the purchase extras. A monthly order
 * gets a discount code applied and removed, then is paid through the checkout page. Other tests
 * cover an unknown code, declined and cancelled payments, a gift code redeemed with no payment,
 * the purchase terms link in the web view or a custom-tabs browser, and a partner card discount on
 * the yearly product. Helpers log in directly, open the activity, pick a product by id and read
 * the current fragment. The backend marks orders paid or failed before the page callback fires.
 */
package no.talrebex.bysykkel.ui.onboarding.purchase

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.pager.PaymentFragment as WebPageFragment
import no.talrebex.bysykkel.ui.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Buying a subscription as a logged-in user, from the purchase intent MainActivity/ProfileActivity send. */
@RunWith(RobolectricTestRunner::class)
class PurchasePresenterTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * A getter, so each use reads Backend.server again.
     */
    private val server get() = Backend.server

    /**
     * Logs the rider in directly with terms agreed and opens onboarding for an existing user in
     * purchase mode. The explicit class name ties the intent to the app's own package.
     */
    private fun openPurchase(phone: String): OnboardingActivity {
        settle()
        val user = User().apply { id = server.userId(phone); agreedToTerms = true }
        DataModelStore.getInstance().loginUser(user, server.loginToken(phone))
        val intent = Intent().putExtra("key_is_new_user", false).putExtra("key_purchase_product", true)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent.setClassName(
                "no.talrebex.bysykkel.skrova.production", OnboardingActivity::class.java.name)).setup().get()
        settle(800)
        return activity
    }

    /**
     * Selects the product with that id (first throws if none matches), waits with settle(1500) for
     * the order screen, and returns its view.
     */
    private fun pick(activity: OnboardingActivity, productId: String): View {
        activity.onProductSelected(DataModelStore.getInstance().purchasableProducts.first { it.id == productId })
        settle(1500)
        return current(activity).requireView()
    }

    /**
     * Returns the fragment in the main container; the !! makes a missing fragment fail at once.
     */
    private fun current(activity: OnboardingActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment)!!

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun orderIsPlacedDiscountedAndPaidThroughCheckout() {
        val phone = "+4790000701"
        val activity = openPurchase(phone)
        val screen = pick(activity, "month")
        // Picking a product is enough for the backend to hold an order in status created, before
        // the buy button is pressed.
        val orderId = server.lastOrderId(phone)
        assertEquals("created", server.orderStatus(orderId))
        // The buy button first shows the full price of 149. With the code applied it shows 129,
        // which is 20 less.
        assertTrue(text(screen, R.id.btn_buy_or_proceed).contains("149"))

        screen.findViewById<EditText>(R.id.discount_code_input).setText("VELKOMMEN")
        screen.findViewById<View>(R.id.discount_code_action_btn).performClick()
        settle(800)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.discount_code_applied_icon).visibility)
        assertTrue(text(screen, R.id.btn_buy_or_proceed).contains("129"))

        // Pressing the same action button a second time removes the applied code and hides its
        // icon.
        screen.findViewById<View>(R.id.discount_code_action_btn).performClick()
        settle(800)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.discount_code_applied_icon).visibility)

        screen.findViewById<View>(R.id.btn_buy_or_proceed).performClick()
        settle(800)
        val page = current(activity) as WebPageFragment
        val web = page.requireView().findViewById<WebView>(R.id.webview)
        // Paying replaces the order screen with the web page fragment, which loads a URL under
        // /pay/.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("/pay/"))

        // The order is marked paid on the backend before the page reports success, so the
        // subscription check below finds the month product.
        server.markPaid(orderId)
        page.JsBridge().purchaseFlowCompleted("{\"payment-state\":\"success\"}")
        settle(800)
        assertEquals("month", DataModelStore.getInstance().user!!.subscription!!.product!!.id)
        val done = current(activity).requireView()
        // For a paid order the confirmation shows the payment_successful text.
        assertEquals(activity.getString(R.string.payment_successful), text(done, R.id.onboarding_payment_confirmation_text))
        done.findViewById<View>(R.id.confirmation_button).performClick()
        // The confirmation button leaves onboarding for the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun unknownDiscountCodeShowsTheServersError() {
        val screen = pick(openPurchase("+4790000702"), "day")
        screen.findViewById<EditText>(R.id.discount_code_input).setText("UKJENT")
        screen.findViewById<View>(R.id.discount_code_action_btn).performClick()
        settle(800)
        // An unknown code shows the error layout with a non-empty server message and no applied
        // icon; the exact wording is not checked.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_error).visibility)
        assertTrue(text(screen, R.id.tv_error_message).isNotEmpty())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.discount_code_applied_icon).visibility)
    }

    @Test
    fun declinedPaymentReturnsWithTheError() {
        val phone = "+4790000703"
        val activity = openPurchase(phone)
        pick(activity, "day").findViewById<View>(R.id.btn_buy_or_proceed).performClick()
        settle(800)
        // The order is failed on the backend before the page reports failed, so the app and the
        // backend agree.
        server.markFailed(server.lastOrderId(phone))
        (current(activity) as WebPageFragment).JsBridge().purchaseFlowCompleted("{\"payment-state\":\"failed\"}")
        settle()
        assertTrue(current(activity) is BeforeYouProceedFragment)        // back at the order, the first screen on the stack
        // A failed payment shows the default payment error on the order screen and sets no
        // subscription.
        assertEquals(activity.getString(R.string.error_payment_default), text(current(activity).requireView(), R.id.tv_error_message))
        assertEquals(null, DataModelStore.getInstance().user!!.subscription)

        // a second failure in the same visit returns to the order with the error
        current(activity).requireView().findViewById<View>(R.id.btn_buy_or_proceed).performClick()
        settle(800)
        (current(activity) as WebPageFragment).JsBridge().purchaseFlowCompleted("{\"payment-state\":\"cancelled\"}")
        settle()
        // A cancelled payment gives its own message, different from the failed one, on the same
        // order screen.
        assertEquals(activity.getString(R.string.platform_error_purchase_cancelled), text(current(activity).requireView(), R.id.tv_error_message))
    }

    @Test
    fun giftCodeIsValidatedAndRedeemedWithoutPayment() {
        val phone = "+4790000704"
        // Registers the gift code on the backend for the month product before the activity opens.
        server.addValueCode("GAVE-T6", "month")
        val activity = openPurchase(phone)
        // The voucher button is on the screen shown right after opening; no product is picked in
        // this flow.
        current(activity).requireView().findViewById<View>(R.id.btn_redeem_voucher).performClick()
        settle()
        val voucher = current(activity).requireView()
        // Tries an unknown code first to see the error layout, then the registered code on the
        // same screen.
        voucher.findViewById<EditText>(R.id.et_value_code).setText("UKJENT")
        voucher.findViewById<View>(R.id.loading_action_button).performClick()
        settle(800)
        assertEquals(View.VISIBLE, voucher.findViewById<View>(R.id.layout_error).visibility)

        voucher.findViewById<EditText>(R.id.et_value_code).setText("GAVE-T6")
        voucher.findViewById<View>(R.id.loading_action_button).performClick()
        settle(800)
        val valid = current(activity).requireView()
        // A valid code moves to a screen titled with the product's name.
        assertEquals("Månedspass", text(valid, R.id.tv_valid_code_title))
        valid.findViewById<View>(R.id.loading_action_button).performClick()
        settle(800)
        current(activity).requireView().findViewById<View>(R.id.btn_buy_or_proceed).performClick()
        settle(800)
        // Redeeming and then confirming gives the month subscription and opens the main screen,
        // with no payment page in between.
        assertEquals("month", DataModelStore.getInstance().user!!.subscription!!.product!!.id)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun termsOfPurchaseOpenInTheWebview() {
        val activity = openPurchase("+4790000705")
        pick(activity, "day").findViewById<View>(R.id.automatic_renewal_read_more).performClick()
        // With no custom-tabs browser installed, the link opens the app's own web view under the
        // purchase-terms title.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
        assertEquals(activity.getString(R.string.terms_of_purchase), intent.getStringExtra("extra.title"))
        val web = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        val url = shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        // The loaded URL carries the device language from Locale.getDefault() and app=1.
        assertEquals("https://bysykkel.skrova.example/terms-of-purchase?locale=${java.util.Locale.getDefault().language}&app=1", url)

        // With a browser that offers custom tabs, the link opens there instead.
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // Registers a browser that handles http VIEW intents and a service that answers the custom
        // tabs action. With these present, the same click below goes to that browser instead of
        // the web view.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http") })
            val tabs = ComponentName("org.example.browser", "org.example.browser.Tabs")
            addServiceIfNotPresent(tabs)
            addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        }
        current(activity).requireView().findViewById<View>(R.id.automatic_renewal_read_more).performClick()
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("org.example.browser", tab.`package`)
        // The browser is addressed by package, and it receives the same URL the web view loaded.
        assertEquals(url, tab.dataString)
    }

    @Test
    fun milanAtmCardGivesThePartnerDiscountUntilRemoved() {
        val activity = openPurchase("+4790000706")
        // Uses the year product. The buy button shows 399 without the partner discount and 319
        // with it, which is 80 less.
        val screen = pick(activity, "year")
        screen.findViewById<View>(R.id.partner_additional_info).performClick()
        settle()
        // The info link opens a dialog fragment, found by its tag.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("MILAN_ATM_DIALOG_FRAGMENT_TAG"))
        screen.findViewById<View>(R.id.partner_input_enabler).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.milan_atm_input_block).visibility)
        val action = screen.findViewById<TextView>(R.id.milan_atm_action_btn)
        screen.findViewById<EditText>(R.id.milan_atm_id_number_input).setText("42")
        screen.findViewById<EditText>(R.id.milan_atm_serial_number_input).setText("12345678")
        screen.findViewById<EditText>(R.id.milan_atm_fiscal_code_input).setText("rssmra80a01f205x")
        // With the other two fields filled, an 8-digit serial number leaves the action disabled
        // and a 9-digit one enables it.
        assertFalse(action.isEnabled)
        screen.findViewById<EditText>(R.id.milan_atm_serial_number_input).setText("123456789")
        assertTrue(action.isEnabled)

        action.performClick()
        settle(800)
        assertTrue(text(screen, R.id.btn_buy_or_proceed).contains("319"))
        // Once the discount is applied, the button reads remove and the inputs are locked.
        assertEquals(activity.getString(R.string.remove), action.text.toString())
        assertFalse(screen.findViewById<View>(R.id.milan_atm_id_number_input).isEnabled)

        // A second press removes the discount: the price returns to 399 and the button reads the
        // apply text again.
        action.performClick()
        settle(800)
        assertTrue(text(screen, R.id.btn_buy_or_proceed).contains("399"))
        assertEquals(activity.getString(R.string.discount_apply), action.text.toString())
    }
}
