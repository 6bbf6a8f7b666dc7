/*
 * Dagger factory for StationDetailsPresenterImpl. It keeps one Provider per constructor argument,
 * and on each get it asks every provider for its value and builds a new presenter from the three.
 * create and the constructor give the same result; newInstance builds directly from values that
 * are already resolved.
 */
package no.talrebex.bysykkel.feature.stations.details;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;
import no.talrebex.bysykkel.state.LocationState;
import no.talrebex.bysykkel.state.StationRegistry;
import no.talrebex.bysykkel.stationdetails.StationDetailsPresenterImpl;

/**
 * Builds a StationDetailsPresenterImpl from a repository, the LocationState and the StationRegistry.
 */
public final class StationDetailsPresenterFactory implements Factory<StationDetailsPresenterImpl> {

  /**
   * Resolved again on every get, so whether presenters share a repository depends on this
   * provider's scope.
   */
  private final Provider<TripRepository> repository;

  private final Provider<LocationState> locationState;

  private final Provider<StationRegistry> stationRegistry;

  /**
   * The provider order matches the presenter's constructor: repository, then location state, then
   * station registry.
   */
  public StationDetailsPresenterFactory(final Provider<TripRepository> repository, final Provider<LocationState> locationState, final Provider<StationRegistry> stationRegistry) {
    this.repository = repository;
    this.locationState = locationState;
    this.stationRegistry = stationRegistry;
  }

  public static StationDetailsPresenterFactory create(final Provider<TripRepository> repository, final Provider<LocationState> locationState, final Provider<StationRegistry> stationRegistry) {
    return new StationDetailsPresenterFactory(repository, locationState, stationRegistry);
  }

  public static StationDetailsPresenterImpl newInstance(final TripRepository repository, final LocationState locationState, final StationRegistry stationRegistry) {
    return new StationDetailsPresenterImpl(repository, locationState, stationRegistry);
  }

  @Override
  public StationDetailsPresenterImpl get() {
    // Every value is fetched again on each call, so each call returns a new instance.
    return newInstance(repository.get(), locationState.get(), stationRegistry.get());
  }
}
