package no.talrebex.bysykkel.feature.stations.details;

import no.talrebex.bysykkel.stationdetails.PresenterCallbacks;
import no.talrebex.bysykkel.stationdetails.StationDetailsFragment;

/**
 * Static helper that assigns the presenter of a StationDetailsFragment.
 */
public final class StationDetailsInjector {

  /**
   * Assigns the field directly, with no null check.
   */
  public static void injectPresenterCallbacks(final StationDetailsFragment instance, final PresenterCallbacks presenter) {
    instance.presenter = presenter;
  }
}
