package no.talrebex.bysykkel.ui.onboarding.payment;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a SummaryPresenterImpl from one TripRepository.
 */
public final class SummaryFactory implements c_2<SummaryPresenterImpl> {

  private final a<TripRepository> repository;

  public SummaryFactory(final a<TripRepository> repository) {
    this.repository = repository;
  }

  public static SummaryFactory create(final a<TripRepository> repository) {
    return new SummaryFactory(repository);
  }

  public static SummaryPresenterImpl newInstance(final TripRepository repository) {
    // Builds a new SummaryPresenterImpl.
    return new SummaryPresenterImpl(repository);
  }

  @Override
  public SummaryPresenterImpl get() {
    // Fetches the repository again on every call.
    return newInstance(repository.get());
  }
}
