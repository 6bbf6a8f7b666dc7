/*
 * Builds a TermsPresenterImpl from three providers kept since construction. Each get() resolves
 * analytics, repository and session in that order and hands them to newInstance. newInstance
 * always calls the constructor, so each call yields a separate presenter.
 */
package no.talrebex.bysykkel.ui.onboarding.terms;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;

public final class FinishFactory implements Factory<TermsPresenterImpl> {

  private final Provider<Analytics> analytics;

  private final Provider<TripRepository> repository;

  /**
   * Supplies the AuthErrorReporter, which is passed third to the presenter.
   */
  private final Provider<AuthErrorReporter> session;

  public FinishFactory(final Provider<Analytics> analytics, final Provider<TripRepository> repository, final Provider<AuthErrorReporter> session) {
    this.analytics = analytics;
    this.repository = repository;
    this.session = session;
  }

  public static FinishFactory create(final Provider<Analytics> analytics, final Provider<TripRepository> repository, final Provider<AuthErrorReporter> session) {
    return new FinishFactory(analytics, repository, session);
  }

  /**
   * Also callable with dependencies that are already resolved; the argument order analytics,
   * repository, session matches the TermsPresenterImpl constructor.
   */
  public static TermsPresenterImpl newInstance(final Analytics analytics, final TripRepository repository, final AuthErrorReporter session) {
    return new TermsPresenterImpl(analytics, repository, session);
  }

  @Override
  public TermsPresenterImpl get() {
    return newInstance(analytics.get(), repository.get(), session.get());
  }
}
