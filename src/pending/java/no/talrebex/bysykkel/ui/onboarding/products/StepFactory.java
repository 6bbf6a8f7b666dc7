package no.talrebex.bysykkel.ui.onboarding.products;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a ProductsPresenterImpl from one TripRepository.
 */
public final class StepFactory implements c_2<ProductsPresenterImpl> {

  private final a<TripRepository> repository;

  public StepFactory(final a<TripRepository> repository) {
    this.repository = repository;
  }

  public static StepFactory create(final a<TripRepository> repository) {
    return new StepFactory(repository);
  }

  /**
   * Builds a new ProductsPresenterImpl.
   */
  public static ProductsPresenterImpl newInstance(final TripRepository repository) {
    return new ProductsPresenterImpl(repository);
  }

  @Override
  public ProductsPresenterImpl get() {
    // Fetches the repository again on every call.
    return newInstance(repository.get());
  }
}
