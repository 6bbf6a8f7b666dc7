/*
 * Static helper that stores a TermsPresenter in a TermsFragment's presenter field.
 */
package no.talrebex.bysykkel.ui.onboarding.terms;

public final class FinishInjector {

  public static void injectPresenter(final TermsFragment instance, final TermsPresenter presenter) {
    instance.presenter = presenter;
  }
}
