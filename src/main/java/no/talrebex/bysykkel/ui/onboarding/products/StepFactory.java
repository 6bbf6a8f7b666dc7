/*
 * Builds a ProductsPresenterImpl from a single TripRepository provider. Each get() resolves that
 * provider again and delegates to newInstance, which always calls new, so callers get a separate
 * presenter per call. Callers holding a resolved repository can use newInstance directly.
 */
package no.talrebex.bysykkel.ui.onboarding.products;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

public final class StepFactory implements Factory<ProductsPresenterImpl> {

  private final Provider<TripRepository> repository;

  public StepFactory(final Provider<TripRepository> repository) {
    this.repository = repository;
  }

  public static StepFactory create(final Provider<TripRepository> repository) {
    return new StepFactory(repository);
  }

  public static ProductsPresenterImpl newInstance(final TripRepository repository) {
    return new ProductsPresenterImpl(repository);
  }

  @Override
  public ProductsPresenterImpl get() {
    return newInstance(repository.get());
  }
}
