/*
 * Dagger factory for AuthPresenter, which takes no dependencies: create returns one shared factory
 * held by InstanceHolder, and every get builds a new presenter.
 */
package no.talrebex.bysykkel.feature.login.auth;

import dagger.internal.Factory;

public final class AuthPresenterFactory implements Factory<AuthPresenter> {
  @Override
  public AuthPresenter get() {
    return newInstance();
  }

  public static AuthPresenterFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthPresenter newInstance() {
    return new AuthPresenter();
  }

  private static final class InstanceHolder {
    private static final AuthPresenterFactory INSTANCE = new AuthPresenterFactory();
  }
}
