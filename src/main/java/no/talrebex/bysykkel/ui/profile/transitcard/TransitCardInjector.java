package no.talrebex.bysykkel.ui.profile.transitcard;

import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmCardFragment;
import no.talrebex.bysykkel.ui.profile.milanatm.MilanAtmCardPresenter;

/**
 * Static helper that assigns the presenter of a TransitCardFragment.
 */
public final class TransitCardInjector {

  /**
   * The target is a MilanAtmCardFragment, whose presenter field is written directly and so must
   * not be private.
   */
  public static void injectTransitCardPresenter(final MilanAtmCardFragment instance, final MilanAtmCardPresenter presenter) {
    instance.presenter = presenter;
  }
}
