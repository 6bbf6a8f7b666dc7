package no.talrebex.bysykkel.ui.profile.edit;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a ProfileEditViewModel from one TripRepository.
 */
public final class ProfileEditViewModelFactory implements Factory<ProfileEditViewModel> {

  private final Provider<TripRepository> repository;

  /**
   * Holds the provider, not the repository, so the repository is fetched only when get runs.
   */
  public ProfileEditViewModelFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static ProfileEditViewModelFactory create(final Provider<TripRepository> repository) {
    return new ProfileEditViewModelFactory(repository);
  }

  /**
   * Skips the provider entirely; use this when a repository is already at hand.
   */
  public static ProfileEditViewModel newInstance(final TripRepository repository) {
    return new ProfileEditViewModel(repository);
  }

  @Override
  public ProfileEditViewModel get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get());
  }
}
