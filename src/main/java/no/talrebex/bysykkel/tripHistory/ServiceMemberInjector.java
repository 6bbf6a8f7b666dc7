/*
 * Static helper that stores a TripHistoryPresenter in a TripHistoryFragment's presenter field.
 */
package no.talrebex.bysykkel.tripHistory;

public final class ServiceMemberInjector {

  public static void injectPresenter(final TripHistoryFragment instance, final TripHistoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
