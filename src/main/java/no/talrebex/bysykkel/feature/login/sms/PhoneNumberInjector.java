/*
 * Member-injection helpers for PhoneNumberFragment: one stores the given PhoneNumberPresenter in
 * its presenter field, the other its Analytics, each by plain assignment that overwrites any
 * earlier value.
 */
package no.talrebex.bysykkel.feature.login.sms;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.login.sms.PhoneNumberFragment;
import no.talrebex.bysykkel.login.sms.PhoneNumberPresenter;

/**
 * Static helpers that assign fields on a PhoneNumberFragment.
 */
public final class PhoneNumberInjector {

  public static void injectDefaultSmsCodePresenter(final PhoneNumberFragment instance, final PhoneNumberPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAnalytics(final PhoneNumberFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }
}
