package no.talrebex.bysykkel.ui.onboarding.pager;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a PagerPresenterImpl from analytics and a repository.
 */
public final class PagerFactory implements c_2<PagerPresenterImpl> {

  private final a<Analytics> analytics;
  private final a<TripRepository> repository;

  public PagerFactory(final a<Analytics> analytics, final a<TripRepository> repository) {
    this.analytics = analytics;
    this.repository = repository;
  }

  public static PagerFactory create(final a<Analytics> analytics, final a<TripRepository> repository) {
    return new PagerFactory(analytics, repository);
  }

  /**
   * Order is analytics first, then repository, as the constructor takes them.
   */
  public static PagerPresenterImpl newInstance(final Analytics analytics, final TripRepository repository) {
    return new PagerPresenterImpl(analytics, repository);
  }

  @Override
  public PagerPresenterImpl get() {
    // Both values are fetched on each call, and each call returns a new presenter.
    return newInstance(analytics.get(), repository.get());
  }
}
