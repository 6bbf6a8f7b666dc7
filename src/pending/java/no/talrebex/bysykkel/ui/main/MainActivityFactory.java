package no.talrebex.bysykkel.ui.main;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;
import no.talrebex.bysykkel.state.LocationState;
import no.talrebex.bysykkel.state.StationRegistry;

/**
 * Builds an ActiveTripPresenter from five held values, fetched anew on each get().
 */
public final class MainActivityFactory implements c_2<ActiveTripPresenter> {

  private final a<TripRepository> repository;

  private final a<Analytics> analytics;

  private final a<LocationState> config;

  private final a<StationRegistry> clock;

  private final a<AuthErrorReporter> session;

  /**
   * Field names do not match types (config is LocationState, clock is StationRegistry, session is
   * AuthErrorReporter).
   */
  public MainActivityFactory(final a<TripRepository> repository, final a<Analytics> analytics, final a<LocationState> config, final a<StationRegistry> clock, final a<AuthErrorReporter> session) {
    this.repository = repository;
    this.analytics = analytics;
    this.config = config;
    this.clock = clock;
    this.session = session;
  }

  public static MainActivityFactory create(final a<TripRepository> repository, final a<Analytics> analytics, final a<LocationState> config, final a<StationRegistry> clock, final a<AuthErrorReporter> session) {
    return new MainActivityFactory(repository, analytics, config, clock, session);
  }

  /**
   * Order must match the ActiveTripPresenter constructor: repository, analytics, config, clock,
   * session.
   */
  public static ActiveTripPresenter newInstance(final TripRepository repository, final Analytics analytics, final LocationState config, final StationRegistry clock, final AuthErrorReporter session) {
    return new ActiveTripPresenter(repository, analytics, config, clock, session);
  }

  @Override
  public ActiveTripPresenter get() {
    // Every field is read on each call; each call gives a new presenter.
    return newInstance(repository.get(), analytics.get(), config.get(), clock.get(), session.get());
  }
}
