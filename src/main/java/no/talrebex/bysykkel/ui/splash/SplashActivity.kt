/*
 * Shows no layout of its own and only routes the user: each resume asks the presenter to check the
 * stored user, and SplashPresenterImpl answers by calling one of the four show methods. Each show
 * method starts one screen through ActivityNavigator. Without a user or API token the auth screen
 * opens, and a user who has not agreed to the terms gets onboarding. A user who fails the email
 * check gets profile input, and anyone else goes to MainActivity with any deep link from the
 * launch intent.
 */
package no.talrebex.bysykkel.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import no.talrebex.bysykkel.DeepLink
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.util.ActivityNavigator

/**
 * Activity responsible for determining whether the user is logged in or not,
 * and whether the terms have been agreed to, and routing to appropriate screen.
 */
class SplashActivity : AppCompatActivity(), SplashView {
    lateinit var presenter: SplashPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is created before super.onCreate and attached after it, so it exists
        // before onResume calls it.
        presenter = SplashPresenterImpl()
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onDestroy() {
        // With the view cleared, a routing result the presenter posts later finds no view and does
        // nothing.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation, so coming back to this activity repeats the
        // routing check.
        presenter.checkUserState()
    }

    override fun showOnboarding() {
        val intent = Intent(this, OnboardingActivity::class.java).apply {
            putExtra("key_is_new_user", true)
        }
        ActivityNavigator.navigate(this, intent)
    }

    override fun showLoginScreen() {
        ActivityNavigator.navigate(this, OnboardingActivity.createAuthIntent(this))
    }

    override fun showTermsAgreement() {
        ActivityNavigator.navigate(this, OnboardingActivity.createProfileInputIntent(this, false))
    }

    override fun showMainScreen() {
        // Extract any deep-link from the intent
        val deepLink = DeepLink.fromViewIntent(intent)?.let { deepLink ->
            Intent(this, MainActivity::class.java).apply {
                // Only the deep link's uri is passed to MainActivity; without a deep link a plain
                // MainActivity intent is used.
                putExtra("DEEPLINK_INTENT_KEY", deepLink.uri)
            }
        } ?: Intent(this, MainActivity::class.java)

        ActivityNavigator.navigate(this, deepLink)
    }
}
