/*
 * Checks two ways into the product list. From the main screen, a rider who is logged in with terms
 * agreed sees the help and voucher buttons and the first two rows on screen, with names in a fixed
 * order. Picking the second row leads to the before-you-proceed screen. From the profile, the
 * subscription card's visible action button opens onboarding on the products fragment with three
 * items.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.purchase.BeforeYouProceedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductsFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun loggedInUserBrowsesProductsAndPicksOne() {
        settle()
        val phone = "+4790000601"
        val user = User().apply { id = Backend.server.userId(phone); agreedToTerms = true }
        DataModelStore.getInstance().loginUser(user, Backend.server.loginToken(phone))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Robolectric records the started intent instead of launching it, so the next line builds
        // the onboarding activity from it.
        main.openOnboardingForPurchase()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settle(1000)
        val list = onboarding.findViewById<RecyclerView>(R.id.rv_products)
        assertTrue(onScreen(onboarding.findViewById(R.id.btn_how_it_works)) && onScreen(onboarding.findViewById(R.id.btn_redeem_voucher)))
        // getChildAt reads laid-out rows, so indexes 0 and 1 are the first two rows, and each must
        // be on screen.
        val rows = (0..1).map { list.getChildAt(it).also { row -> assertTrue(onScreen(row)) } }
        assertEquals(listOf("Dagspass", "Månedspass"), rows.map { it.findViewById<TextView>(R.id.tv_product_name).text.toString() })
        // Picks the second row; for this logged-in rider the next screen must be
        // before-you-proceed.
        rows[1].findViewById<TextView>(R.id.btn_buy_or_proceed).performClick()
        settle()
        assertTrue(onboarding.supportFragmentManager.findFragmentById(R.id.fragment) is BeforeYouProceedFragment)
    }

    @Test
    fun profilesBuyButtonOpensTheProducts() {
        logIn("+4790000602")
        val profile = openProfile("")
        // The button must be visible before the click, so a hidden button fails here instead of
        // the click doing nothing.
        profile.findViewById<View>(R.id.subscription_card_action_button).also { assertEquals(View.VISIBLE, it.visibility) }.performClick()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        settle(1000)
        assertTrue(onboarding.supportFragmentManager.findFragmentById(R.id.fragment) is ProductsFragment)
        // The adapter holds three products, while the first test checks only two rows on screen.
        assertEquals(3, onboarding.findViewById<RecyclerView>(R.id.rv_products).adapter!!.itemCount)
    }
}
