/*
 * Builds a TripHistoryPresenterImpl from a TripRepository provider and an AuthErrorReporter
 * provider. get() resolves both providers on each call and hands the values to newInstance.
 * newInstance constructs a new presenter every time, so no instance is reused between calls.
 */
package no.talrebex.bysykkel.tripHistory;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;

public final class ServiceMemberFactory implements Factory<TripHistoryPresenterImpl> {

  private final Provider<TripRepository> repository;

  private final Provider<AuthErrorReporter> session;

  public ServiceMemberFactory(final Provider<TripRepository> repository, final Provider<AuthErrorReporter> session) {
    this.repository = repository;
    this.session = session;
  }

  public static ServiceMemberFactory create(final Provider<TripRepository> repository, final Provider<AuthErrorReporter> session) {
    return new ServiceMemberFactory(repository, session);
  }

  /**
   * Builds the presenter directly when both dependencies are already resolved; the repository
   * comes first, matching the constructor.
   */
  public static TripHistoryPresenterImpl newInstance(final TripRepository repository, final AuthErrorReporter session) {
    return new TripHistoryPresenterImpl(repository, session);
  }

  @Override
  public TripHistoryPresenterImpl get() {
    return newInstance(repository.get(), session.get());
  }
}
