/*
 * Builds a StationMapPresenter from four providers stored when the factory is constructed. Each
 * get() call pulls one value from every provider and passes them, in constructor order, to
 * newInstance. newInstance calls new, so every get() yields a fresh presenter and none is reused
 * between calls.
 */
package no.talrebex.bysykkel.stationmap;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.AuthErrorReporter;
import no.talrebex.bysykkel.state.LocationState;
import no.talrebex.bysykkel.state.StationRegistry;

public final class ModuleFactory implements Factory<StationMapPresenter> {

  private final Provider<TripRepository> repository;

  private final Provider<AuthErrorReporter> session;

  private final Provider<LocationState> config;

  /**
   * Supplies the StationRegistry, which is passed fourth to the presenter.
   */
  private final Provider<StationRegistry> clock;

  public ModuleFactory(final Provider<TripRepository> repository, final Provider<AuthErrorReporter> session, final Provider<LocationState> config, final Provider<StationRegistry> clock) {
    this.repository = repository;
    this.session = session;
    this.config = config;
    this.clock = clock;
  }

  public static ModuleFactory create(final Provider<TripRepository> repository, final Provider<AuthErrorReporter> session, final Provider<LocationState> config, final Provider<StationRegistry> clock) {
    return new ModuleFactory(repository, session, config, clock);
  }

  /**
   * Builds the presenter directly when the four dependencies are already resolved; the argument
   * order must match the StationMapPresenter constructor.
   */
  public static StationMapPresenter newInstance(final TripRepository repository, final AuthErrorReporter session, final LocationState config, final StationRegistry clock) {
    return new StationMapPresenter(repository, session, config, clock);
  }

  @Override
  public StationMapPresenter get() {
    // Java evaluates arguments left to right, so the providers are resolved in the order
    // repository, session, config, clock.
    return newInstance(repository.get(), session.get(), config.get(), clock.get());
  }
}
