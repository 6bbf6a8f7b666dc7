/*
 * Implements Dagger's Factory for the pager package. get() resolves the analytics provider, then
 * the repository provider, and newInstance constructs a presenter from them. Because newInstance
 * always calls new, repeated get() calls never return the same object.
 */
package no.talrebex.bysykkel.ui.onboarding.pager;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Builds a PaymentPresenterImpl from analytics and a repository.
 */
public final class PagerFactory implements Factory<PaymentPresenterImpl> {

  private final Provider<Analytics> analytics;
  private final Provider<TripRepository> repository;

  public PagerFactory(final Provider<Analytics> analytics, final Provider<TripRepository> repository) {
    this.analytics = analytics;
    this.repository = repository;
  }

  public static PagerFactory create(final Provider<Analytics> analytics, final Provider<TripRepository> repository) {
    return new PagerFactory(analytics, repository);
  }

  /**
   * The argument order, analytics then repository, mirrors both the PaymentPresenterImpl
   * constructor and the field order.
   */
  public static PaymentPresenterImpl newInstance(final Analytics analytics, final TripRepository repository) {
    return new PaymentPresenterImpl(analytics, repository);
  }

  @Override
  public PaymentPresenterImpl get() {
    return newInstance(analytics.get(), repository.get());
  }
}
