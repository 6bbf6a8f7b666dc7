/*
 * Member-injection helpers for OneTimeCodeFragment: each one assigns one field of the given
 * fragment, the presenter or the Analytics instance, by plain assignment that overwrites any
 * earlier value.
 */
package no.talrebex.bysykkel.feature.login.code;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.login.code.OneTimeCodeFragment;
import no.talrebex.bysykkel.login.code.OneTimeCodePresenter;

/**
 * Static helpers that assign fields on a OneTimeCodeFragment.
 */
public final class OneTimeCodeInjector {

  public static void injectOneTimeCodePresenter(final OneTimeCodeFragment instance, final OneTimeCodePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAnalytics(final OneTimeCodeFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }
}
