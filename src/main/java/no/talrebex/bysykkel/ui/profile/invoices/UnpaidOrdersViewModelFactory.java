package no.talrebex.bysykkel.ui.profile.invoices;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds an UnpaidOrdersViewModel from one TripRepository.
 */
public final class UnpaidOrdersViewModelFactory implements Factory<UnpaidOrdersViewModel> {

  private final Provider<TripRepository> repository;

  /**
   * Holds the provider, not the repository, so the repository is fetched only when get runs.
   */
  public UnpaidOrdersViewModelFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static UnpaidOrdersViewModelFactory create(final Provider<TripRepository> repository) {
    return new UnpaidOrdersViewModelFactory(repository);
  }

  /**
   * Skips the provider entirely; use this when a repository is already at hand.
   */
  public static UnpaidOrdersViewModel newInstance(final TripRepository repository) {
    return new UnpaidOrdersViewModel(repository);
  }

  @Override
  public UnpaidOrdersViewModel get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get());
  }
}
