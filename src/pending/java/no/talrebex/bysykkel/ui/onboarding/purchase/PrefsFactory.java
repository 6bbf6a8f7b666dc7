package no.talrebex.bysykkel.ui.onboarding.purchase;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a PurchasePresenter from one TripRepository.
 */
public final class PrefsFactory implements c_2<PurchasePresenter> {

  private final a<TripRepository> repository;

  public PrefsFactory(final a<TripRepository> repository) {
    this.repository = repository;
  }

  public static PrefsFactory create(final a<TripRepository> repository) {
    return new PrefsFactory(repository);
  }

  /**
   * Builds a new PurchasePresenter with the given repository.
   */
  public static PurchasePresenter newInstance(final TripRepository repository) {
    return new PurchasePresenter(repository);
  }

  @Override
  public PurchasePresenter get() {
    // Fetches the repository again on every call.
    return newInstance(repository.get());
  }
}
