package no.talrebex.bysykkel.ui.profile.transitcard;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmPresenter;

/**
 * Builds a MilanAtmPresenter from one TripRepository.
 */
public final class TransitCardPresenterFactory implements Factory<MilanAtmPresenter> {

  private final Provider<TripRepository> repository;

  /**
   * Holds the provider, not the repository, so the repository is fetched only when get runs.
   */
  public TransitCardPresenterFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static TransitCardPresenterFactory create(final Provider<TripRepository> repository) {
    return new TransitCardPresenterFactory(repository);
  }

  /**
   * Builds a MilanAtmPresenter, despite the class name; skips the provider, for use when a
   * repository is already at hand.
   */
  public static MilanAtmPresenter newInstance(final TripRepository repository) {
    return new MilanAtmPresenter(repository);
  }

  @Override
  public MilanAtmPresenter get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get());
  }
}
