/*
 * Builds an ActiveTripPresenter from five providers stored at construction. Each get() pulls a
 * value from every provider, left to right, and passes them to newInstance, which calls the
 * constructor, so every call yields a new presenter. The parameter order is repository, analytics,
 * config, clock, session. This differs from the stationmap factory, where session comes second, so
 * arguments cannot be copied between the two unchanged.
 */
package no.talrebex.bysykkel.ui.main;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;
import no.talrebex.bysykkel.state.LocationState;
import no.talrebex.bysykkel.state.StationRegistry;

public final class MainActivityFactory implements Factory<ActiveTripPresenter> {

  private final Provider<TripRepository> repository;

  private final Provider<Analytics> analytics;

  private final Provider<LocationState> config;

  private final Provider<StationRegistry> clock;

  /**
   * The field named session holds the AuthErrorReporter provider, which is passed last to the
   * presenter.
   */
  private final Provider<AuthErrorReporter> session;

  public MainActivityFactory(final Provider<TripRepository> repository, final Provider<Analytics> analytics, final Provider<LocationState> config, final Provider<StationRegistry> clock, final Provider<AuthErrorReporter> session) {
    this.repository = repository;
    this.analytics = analytics;
    this.config = config;
    this.clock = clock;
    this.session = session;
  }

  public static MainActivityFactory create(final Provider<TripRepository> repository, final Provider<Analytics> analytics, final Provider<LocationState> config, final Provider<StationRegistry> clock, final Provider<AuthErrorReporter> session) {
    return new MainActivityFactory(repository, analytics, config, clock, session);
  }

  /**
   * Builds the presenter directly from resolved dependencies. The five arguments follow the
   * ActiveTripPresenter constructor order, and get() passes them in that same order.
   */
  public static ActiveTripPresenter newInstance(final TripRepository repository, final Analytics analytics, final LocationState config, final StationRegistry clock, final AuthErrorReporter session) {
    return new ActiveTripPresenter(repository, analytics, config, clock, session);
  }

  @Override
  public ActiveTripPresenter get() {
    return newInstance(repository.get(), analytics.get(), config.get(), clock.get(), session.get());
  }
}
