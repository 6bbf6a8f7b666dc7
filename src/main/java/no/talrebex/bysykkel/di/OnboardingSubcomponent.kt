/*
 * Subcomponent for the onboarding flow: login by phone number and one-time code, terms, profile
 * data, products and payment. Its Factory creates it, and each inject overload fills one screen's
 * dependencies.
 */
package no.talrebex.bysykkel.di

import no.talrebex.bysykkel.feature.login.auth.AuthFragment
import no.talrebex.bysykkel.login.code.OneTimeCodeFragment
import no.talrebex.bysykkel.login.sms.PhoneNumberFragment
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.pager.PaymentFragment as PagerFragment
import no.talrebex.bysykkel.ui.onboarding.payment.PaymentFragment
import no.talrebex.bysykkel.ui.onboarding.products.ProductsFragment
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataFragment
import no.talrebex.bysykkel.ui.onboarding.purchase.BeforeYouProceedFragment
import no.talrebex.bysykkel.ui.onboarding.terms.TermsFragment

interface OnboardingSubcomponent {

  fun injectOnboardingActivity(activity: OnboardingActivity)

  fun inject(fragment: PhoneNumberFragment)
  fun inject(fragment: OneTimeCodeFragment)
  fun inject(fragment: AuthFragment)
  fun inject(fragment: BeforeYouProceedFragment)
  fun inject(fragment: PagerFragment)
  fun inject(fragment: ProductsFragment)
  fun inject(fragment: ProfileDataFragment)
  fun inject(fragment: PaymentFragment)
  fun inject(fragment: TermsFragment)

  interface Factory {
    fun create(): OnboardingSubcomponent
  }

}
