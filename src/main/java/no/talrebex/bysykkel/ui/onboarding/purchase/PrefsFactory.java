/*
 * Builds a PurchasePresenter from one TripRepository provider. On each get() the provider is
 * resolved and its value is passed to newInstance, which always calls new, so each call returns a
 * distinct presenter. newInstance also accepts a repository that is already resolved.
 */
package no.talrebex.bysykkel.ui.onboarding.purchase;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

public final class PrefsFactory implements Factory<PurchasePresenter> {

  private final Provider<TripRepository> repository;

  public PrefsFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static PrefsFactory create(final Provider<TripRepository> repository) {
    return new PrefsFactory(repository);
  }

  public static PurchasePresenter newInstance(final TripRepository repository) {
    return new PurchasePresenter(repository);
  }

  @Override
  public PurchasePresenter get() {
    return newInstance(repository.get());
  }
}
