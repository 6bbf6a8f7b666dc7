/*
 * The Dagger factory for LocationState. It needs only AppModule, and each get call asks
 * provideTripStore for the value without caching it.
 */
package no.talrebex.bysykkel.di;

import dagger.internal.Factory;

import no.talrebex.bysykkel.state.LocationState;

/**
 * Builds a LocationState through AppModule.
 */
public final class LocationStateFactory implements Factory<LocationState> {

  private final AppModule module;

  public LocationStateFactory(final AppModule module) {
    this.module = module;
  }

  @Override
  public LocationState get() {
    return provideTripStore(module);
  }

  public static LocationStateFactory create(final AppModule module) {
    return new LocationStateFactory(module);
  }

  /**
   * This method name is the one AppModule uses for the LocationState binding.
   */
  public static LocationState provideTripStore(final AppModule instance) {
    return instance.provideTripStore();
  }
}
