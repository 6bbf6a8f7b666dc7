package no.talrebex.bysykkel.feature.login.sms;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.login.sms.DefaultSmsCodePresenter;

/**
 * Builds a DefaultSmsCodePresenter from one TripRepository.
 */
public final class DefaultSmsCodePresenterFactory implements Factory<DefaultSmsCodePresenter> {

  /**
   * A provider rather than a repository, so the repository is asked for again on each get().
   */
  private final Provider<TripRepository> repository;

  public DefaultSmsCodePresenterFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static DefaultSmsCodePresenterFactory create(final Provider<TripRepository> repository) {
    return new DefaultSmsCodePresenterFactory(repository);
  }

  /**
   * Lets callers that already hold a repository build a presenter without a provider.
   */
  public static DefaultSmsCodePresenter newInstance(final TripRepository repository) {
    return new DefaultSmsCodePresenter(repository);
  }

  @Override
  public DefaultSmsCodePresenter get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get());
  }
}
