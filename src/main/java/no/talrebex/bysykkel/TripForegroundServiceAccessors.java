/*
 * A single static setter assigns a TripRepository to a TripForegroundService's bysykkelService
 * field from outside that class.
 */
package no.talrebex.bysykkel;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

public final class TripForegroundServiceAccessors {
    public static void setTripRoute(TripForegroundService $this, TripRepository tripRepository) {
        $this.bysykkelService = tripRepository;
    }
}
