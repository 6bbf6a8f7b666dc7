/*
 * Supplies a LocationConsentPresenterImpl, which needs no dependencies. create() returns one
 * shared factory held in a nested holder class, which the JVM initialises lazily on first access.
 * get() still constructs a new presenter on every call.
 */
package no.talrebex.bysykkel.ui.location;

import dagger.internal.Factory;

public final class LocationConsentFactory implements Factory<LocationConsentPresenterImpl> {
    @Override
    public LocationConsentPresenterImpl get() {
        return newInstance();
    }

    public static LocationConsentFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static LocationConsentPresenterImpl newInstance() {
        return new LocationConsentPresenterImpl();
    }

    private static final class InstanceHolder {
        private static final LocationConsentFactory INSTANCE =  new LocationConsentFactory();
    }
}
