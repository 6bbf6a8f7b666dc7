package no.talrebex.bysykkel.ui.profile;

import no.talrebex.bysykkel.di.viewmodel.TripRepository;

/**
 * Static helper that assigns the repository of a PaymentCardUpdateFragment.
 */
public final class PaymentCardUpdateInjector {

  /**
   * Writes the field directly, so that field must not be private in PaymentCardUpdateFragment.
   */
  public static void injectTripRepository(final PaymentCardUpdateFragment instance, final TripRepository bysykkelService) {
    instance.bysykkelService = bysykkelService;
  }
}
