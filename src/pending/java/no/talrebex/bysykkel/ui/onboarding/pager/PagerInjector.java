package no.talrebex.bysykkel.ui.onboarding.pager;

/**
 * Static helper that assigns the presenter of a PagerFragment.
 */
public final class PagerInjector {

  public static void injectPresenter(final PagerFragment instance, final PagerPresenter presenter) {
    instance.presenter = presenter;
  }
}
