package no.talrebex.bysykkel.ui.onboarding.pager;

/**
 * Static helper that assigns the presenter of a PaymentFragment.
 */
public final class PagerInjector {

  public static void injectPresenter(final PaymentFragment instance, final PaymentPresenter presenter) {
    instance.presenter = presenter;
  }
}
