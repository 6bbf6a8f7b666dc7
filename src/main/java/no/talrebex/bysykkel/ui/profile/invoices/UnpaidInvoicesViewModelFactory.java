package no.talrebex.bysykkel.ui.profile.invoices;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds an UnpaidInvoicesViewModel from one TripRepository.
 */
public final class UnpaidInvoicesViewModelFactory implements Factory<UnpaidInvoicesViewModel> {

  private final Provider<TripRepository> repository;

  /**
   * Holds the provider, not the repository, so the repository is fetched only when get runs.
   */
  public UnpaidInvoicesViewModelFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static UnpaidInvoicesViewModelFactory create(final Provider<TripRepository> repository) {
    return new UnpaidInvoicesViewModelFactory(repository);
  }

  /**
   * Skips the provider entirely; use this when a repository is already at hand.
   */
  public static UnpaidInvoicesViewModel newInstance(final TripRepository repository) {
    return new UnpaidInvoicesViewModel(repository);
  }

  @Override
  public UnpaidInvoicesViewModel get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get());
  }
}
