package no.talrebex.bysykkel.tripHistory;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;

/**
 * Builds a TripHistoryPresenterImpl from a repository and an AuthErrorReporter.
 */
public final class ServiceMemberFactory implements c_2<TripHistoryPresenterImpl> {

  private final a<TripRepository> repository;

  private final a<AuthErrorReporter> session;

  /**
   * The session field holds an AuthErrorReporter.
   */
  public ServiceMemberFactory(final a<TripRepository> repository, final a<AuthErrorReporter> session) {
    this.repository = repository;
    this.session = session;
  }

  public static ServiceMemberFactory create(final a<TripRepository> repository, final a<AuthErrorReporter> session) {
    return new ServiceMemberFactory(repository, session);
  }

  /**
   * Argument order must match the TripHistoryPresenterImpl constructor.
   */
  public static TripHistoryPresenterImpl newInstance(final TripRepository repository, final AuthErrorReporter session) {
    return new TripHistoryPresenterImpl(repository, session);
  }

  @Override
  public TripHistoryPresenterImpl get() {
    // Both values are fetched on every call, and each call returns a new presenter.
    return newInstance(repository.get(), session.get());
  }
}
