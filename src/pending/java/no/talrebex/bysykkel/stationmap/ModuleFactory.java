package no.talrebex.bysykkel.stationmap;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;
import no.talrebex.bysykkel.state.LocationState;
import no.talrebex.bysykkel.state.StationRegistry;

/**
 * Builds a StationMapPresenter from four held values, fetching each one anew on every get().
 */
public final class ModuleFactory implements c_2<StationMapPresenter> {

  private final a<TripRepository> repository;

  private final a<AuthErrorReporter> session;

  private final a<LocationState> config;

  private final a<StationRegistry> clock;

  /**
   * Field names do not match their types (config holds LocationState, clock holds
   * StationRegistry); keep the argument order in step with the types.
   */
  public ModuleFactory(final a<TripRepository> repository, final a<AuthErrorReporter> session, final a<LocationState> config, final a<StationRegistry> clock) {
    this.repository = repository;
    this.session = session;
    this.config = config;
    this.clock = clock;
  }

  /**
   * Same as the constructor; returns a new factory on each call.
   */
  public static ModuleFactory create(final a<TripRepository> repository, final a<AuthErrorReporter> session, final a<LocationState> config, final a<StationRegistry> clock) {
    return new ModuleFactory(repository, session, config, clock);
  }

  /**
   * Argument order must match the StationMapPresenter constructor: repository, session, config,
   * clock.
   */
  public static StationMapPresenter newInstance(final TripRepository repository, final AuthErrorReporter session, final LocationState config, final StationRegistry clock) {
    return new StationMapPresenter(repository, session, config, clock);
  }

  @Override
  public StationMapPresenter get() {
    // Calls get() on every field each time, so each call yields a new presenter.
    return newInstance(repository.get(), session.get(), config.get(), clock.get());
  }
}
