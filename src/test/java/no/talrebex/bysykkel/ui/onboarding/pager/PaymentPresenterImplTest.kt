/*
 * Follows a logged-in rider through two purchases of the same product from a purchase intent. The
 * first purchase loads a pay URL from the backend. While that page is open a card is added on the
 * backend, and after the success callback the user's payment method holds that card and the
 * consent screen follows. The second purchase shows the card with an option to use a different
 * one. Confirming the dialog leaves the order in pending_payment and opens the payment page again.
 */
package no.talrebex.bysykkel.ui.onboarding.pager

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.consent.ConsentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The payment web page: a card stored there is offered for the next purchase, which charges it in one click. */
@RunWith(RobolectricTestRunner::class)
class PaymentPresenterImplTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Selects the product by id from the store's purchasable list (first throws if no product has
     * that id), waits, and returns the view of the fragment now in the container.
     */
    private fun buyScreen(activity: OnboardingActivity, productId: String): View {
        activity.onProductSelected(DataModelStore.getInstance().purchasableProducts.first { it.id == productId })
        settle(1500)
        return activity.supportFragmentManager.findFragmentById(R.id.fragment)!!.requireView()
    }

    @Test
    fun cardAddedInThePaymentPageIsChargedOnTheNextPurchase() {
        settle()
        val server = Backend.server
        val phone = "+4793110003"
        // Logs in directly with a backend user id and token, with terms already agreed, skipping
        // the SMS flow.
        DataModelStore.getInstance().loginUser(User().apply { id = server.userId(phone); agreedToTerms = true }, server.loginToken(phone))
        val intent = Intent().setClassName("no.talrebex.bysykkel.skrova.production", OnboardingActivity::class.java.name)
                .putExtra("key_is_new_user", false).putExtra("key_purchase_product", true)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        settle(800)
        buyScreen(activity, "day").findViewById<View>(R.id.btn_buy_or_proceed).performClick()
        settle(800)
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment) as PaymentFragment
        // The web view must load a URL under the backend's pay/ path.
        assertTrue(shadowOf(page.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl.startsWith(server.baseUrl() + "pay/"))

        // The card is added after the page has loaded, as if the page stored it. The last-four
        // check below shows the app picked it up after the callback.
        server.addCard(phone)
        // This call sends upper-case SUCCESS, while other tests send lower-case success; both lead
        // on to the consent screen.
        page.JsBridge().purchaseFlowCompleted("{\"payment-state\":\"SUCCESS\"}")
        settle(800)
        assertEquals("4242", (DataModelStore.getInstance().user!!.paymentMethod as CardPaymentMethod).last4Digits)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment) is ConsentFragment)

        val screen = buyScreen(activity, "day")
        assertTrue(screen.findViewById<TextView>(R.id.tv_card_info).text.contains("4242"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_use_different_card).visibility)
        screen.findViewById<View>(R.id.btn_buy_or_proceed).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(800)
        // Charging the stored card leaves the order in pending_payment and still brings up the
        // payment page.
        assertEquals("pending_payment", server.orderStatus(server.lastOrderId(phone)))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment) is PaymentFragment)
    }
}
