package no.talrebex.bysykkel.feature.login.auth;

/**
 * Static helper that assigns the presenter of an AuthFragment.
 */
public final class AuthInjector {

  /**
   * Assigns the lateinit field; reading presenter before this runs throws
   * UninitializedPropertyAccessException.
   */
  public static void injectAuthPresenter(final AuthFragment instance, final AuthPresenter presenter) {
    instance.presenter = presenter;
  }
}
