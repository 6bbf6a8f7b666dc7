package no.talrebex.bysykkel.feature.login.code;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds the one-time code presenter from one TripRepository.
 */
public final class OneTimeCodeFactory implements Factory<OneTimeCodePresenterFactory> {

  /**
   * A provider rather than a repository, so the repository is asked for again on each get().
   */
  private final Provider<TripRepository> repository;

  public OneTimeCodeFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static OneTimeCodeFactory create(final Provider<TripRepository> repository) {
    return new OneTimeCodeFactory(repository);
  }

  /**
   * Lets callers that already hold a repository build a presenter without a provider.
   */
  public static OneTimeCodePresenterFactory newInstance(final TripRepository repository) {
    return new OneTimeCodePresenterFactory(repository);
  }

  @Override
  public OneTimeCodePresenterFactory get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get());
  }
}
