package no.talrebex.bysykkel.ui.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a UserProfilePresenter from one TripRepository.
 */
public final class UserProfilePresenterFactory implements Factory<UserProfilePresenter> {

  private final Provider<TripRepository> repository;

  /**
   * Holds the provider, not the repository, so the repository is fetched only when get runs.
   */
  public UserProfilePresenterFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static UserProfilePresenterFactory create(final Provider<TripRepository> repository) {
    return new UserProfilePresenterFactory(repository);
  }

  /**
   * Skips the provider entirely; use this when a repository is already at hand.
   */
  public static UserProfilePresenter newInstance(final TripRepository repository) {
    return new UserProfilePresenter(repository);
  }

  @Override
  public UserProfilePresenter get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get());
  }
}
