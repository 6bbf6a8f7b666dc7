/*
 * Builds a SummaryPresenterImpl from one TripRepository provider. get() resolves the provider on
 * each call and passes the value to newInstance, which constructs a new presenter every time.
 * newInstance can also be called directly with a repository that is already resolved.
 */
package no.talrebex.bysykkel.ui.onboarding.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

public final class SummaryFactory implements Factory<SummaryPresenterImpl> {

  private final Provider<TripRepository> repository;

  public SummaryFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static SummaryFactory create(final Provider<TripRepository> repository) {
    return new SummaryFactory(repository);
  }

  public static SummaryPresenterImpl newInstance(final TripRepository repository) {
    return new SummaryPresenterImpl(repository);
  }

  @Override
  public SummaryPresenterImpl get() {
    return newInstance(repository.get());
  }
}
