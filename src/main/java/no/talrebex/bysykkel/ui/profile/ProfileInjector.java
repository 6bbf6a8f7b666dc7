package no.talrebex.bysykkel.ui.profile;

/**
 * Static helper that assigns the presenter of a ProfileFragment.
 */
public final class ProfileInjector {

  /**
   * Writes the field directly, so ProfileFragment must keep presenter non-private.
   */
  public static void injectProfilePresenter(final ProfileFragment instance, final ProfilePresenter presenter) {
    instance.presenter = presenter;
  }
}
