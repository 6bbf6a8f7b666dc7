package no.talrebex.bysykkel.ui.onboarding.terms;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;

/**
 * Builds a TermsPresenterImpl from analytics, a repository and an AuthErrorReporter.
 */
public final class FinishFactory implements c_2<TermsPresenterImpl> {

  private final a<Analytics> analytics;

  private final a<TripRepository> repository;

  private final a<AuthErrorReporter> session;

  /**
   * Analytics comes first here, unlike most other factories, which start with the repository.
   */
  public FinishFactory(final a<Analytics> analytics, final a<TripRepository> repository, final a<AuthErrorReporter> session) {
    this.analytics = analytics;
    this.repository = repository;
    this.session = session;
  }

  public static FinishFactory create(final a<Analytics> analytics, final a<TripRepository> repository, final a<AuthErrorReporter> session) {
    return new FinishFactory(analytics, repository, session);
  }

  /**
   * Order must match the TermsPresenterImpl constructor.
   */
  public static TermsPresenterImpl newInstance(final Analytics analytics, final TripRepository repository, final AuthErrorReporter session) {
    return new TermsPresenterImpl(analytics, repository, session);
  }

  @Override
  public TermsPresenterImpl get() {
    // All three values are fetched on each call.
    return newInstance(analytics.get(), repository.get(), session.get());
  }
}
