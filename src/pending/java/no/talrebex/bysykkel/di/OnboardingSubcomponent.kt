package no.talrebex.bysykkel.di

import no.talrebex.bysykkel.feature.login.auth.AuthFragment
import no.talrebex.bysykkel.login.code.OneTimeCodeFragment
import no.talrebex.bysykkel.login.sms.PhoneNumberFragment
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.payment.PaymentFragment
import no.talrebex.bysykkel.ui.onboarding.products.ProductsFragment
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataFragment
import no.talrebex.bysykkel.ui.onboarding.purchase.BeforeYouProceedFragment
import no.talrebex.bysykkel.ui.onboarding.terms.TermsFragment
import no.talrebex.bysykkel.ui.onboarding.welcome.WelcomeFragment

/**
 * Injects the onboarding activity and the fragments it hosts for sign-in, terms, profile, payment
 * and product setup.
 */
interface OnboardingSubcomponent {

  fun injectOnboardingActivity(activity: OnboardingActivity)

  fun injectPhoneNumberFragment(fragment: PhoneNumberFragment)
  fun injectOneTimeCodeFragment(fragment: OneTimeCodeFragment)
  fun injectAuthFragment(fragment: AuthFragment)
  fun injectBeforeYouProceedFragment(fragment: BeforeYouProceedFragment)
  fun injectWelcomeFragment(fragment: WelcomeFragment)
  fun injectOnboardingGuide(fragment: ProductsFragment)
  fun injectProfileDataFragment(fragment: ProfileDataFragment)
  fun injectPaymentFragment(fragment: PaymentFragment)
  fun injectTermsFragment(fragment: TermsFragment)

  /**
   * A new subcomponent is created for each onboarding flow, taking app-wide bindings from
   * AppComponent.
   */
  interface Factory {
    fun create(): OnboardingSubcomponent
  }

}
