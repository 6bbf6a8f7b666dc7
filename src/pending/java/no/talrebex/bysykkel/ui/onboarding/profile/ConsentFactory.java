package no.talrebex.bysykkel.ui.onboarding.profile;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a ProfileDataPresenter from one TripRepository.
 */
public final class ConsentFactory implements c_2<ProfileDataPresenter> {

  private final a<TripRepository> repository;

  public ConsentFactory(final a<TripRepository> repository) {
    this.repository = repository;
  }

  public static ConsentFactory create(final a<TripRepository> repository) {
    return new ConsentFactory(repository);
  }

  /**
   * Builds a new ProfileDataPresenter.
   */
  public static ProfileDataPresenter newInstance(final TripRepository repository) {
    return new ProfileDataPresenter(repository);
  }

  @Override
  public ProfileDataPresenter get() {
    // Fetches the repository again on every call.
    return newInstance(repository.get());
  }
}
