/*
 * The Dagger factory for StationRegistry. It needs only AppModule, and each get call asks
 * provideSettings for the value without caching it.
 */
package no.talrebex.bysykkel.di;

import dagger.internal.Factory;

import no.talrebex.bysykkel.state.StationRegistry;

/**
 * Builds a StationRegistry through AppModule.
 */
public final class StationRegistryFactory implements Factory<StationRegistry> {

  private final AppModule module;

  public StationRegistryFactory(final AppModule module) {
    this.module = module;
  }

  @Override
  public StationRegistry get() {
    return provideSettings(module);
  }

  public static StationRegistryFactory create(final AppModule module) {
    return new StationRegistryFactory(module);
  }

  /**
   * This method name is the one AppModule uses for the StationRegistry binding.
   */
  public static StationRegistry provideSettings(final AppModule instance) {
    return instance.provideSettings();
  }
}
