package no.talrebex.bysykkel.feature.unlock;

import no.talrebex.bysykkel.unlock.UnlockPresenter;
import no.talrebex.bysykkel.unlock.VehicleSelectionFragment;

/**
 * Static helper that assigns the presenter of a VehicleSelectionFragment.
 */
public final class VehicleSelectionInjector {

  /**
   * Assigns the field directly, with no null check.
   */
  public static void injectUnlockPresenter(final VehicleSelectionFragment instance, final UnlockPresenter unlockPresenter) {
    instance.unlockPresenter = unlockPresenter;
  }
}
