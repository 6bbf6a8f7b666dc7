/*
 * Static setters that let code outside App assign a TripRepository to its bysykkelService field
 * and a SyncManager to its synchroniser field.
 */
package no.talrebex.bysykkel;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

public final class AppAccessors {
    public static void setAppRoute(App $this, TripRepository tripRepository) {
        $this.bysykkelService = tripRepository;
    }

    public static void setAppProfile(App $this, SyncManager syncManager) {
        $this.synchroniser = syncManager;
    }
}
