/*
 * Builds a ProfileDataPresenter from a single TripRepository provider. get() asks the provider for
 * a repository on every call and forwards it to newInstance, which always constructs a new
 * presenter. newInstance also serves callers that already hold a repository.
 */
package no.talrebex.bysykkel.ui.onboarding.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

public final class ConsentFactory implements Factory<ProfileDataPresenter> {

  private final Provider<TripRepository> repository;

  public ConsentFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static ConsentFactory create(final Provider<TripRepository> repository) {
    return new ConsentFactory(repository);
  }

  public static ProfileDataPresenter newInstance(final TripRepository repository) {
    return new ProfileDataPresenter(repository);
  }

  @Override
  public ProfileDataPresenter get() {
    return newInstance(repository.get());
  }
}
