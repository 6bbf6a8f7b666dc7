/*
 * Binds an already inflated birth-year input section, taking its privacy blurb, year input field
 * and year label from the given root. There is no inflate method, so the caller owns inflation and
 * must pass the section's root view to bind.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

public final class BirthYearBinding {
    /**
     * Kept from the cast root, but no getter in this class exposes it.
     */
    private final LinearLayout rootView;

    public final PrivacyBlurb birthyearPrivacyBlurb;

    public final EditText etBirthYear;

    public final TextView tvBirthYear;

    private BirthYearBinding(LinearLayout rootView,
                             PrivacyBlurb birthyearPrivacyBlurb, EditText etBirthYear,
                             TextView tvBirthYear) {
        this.rootView = rootView;
        this.birthyearPrivacyBlurb = birthyearPrivacyBlurb;
        this.etBirthYear = etBirthYear;
        this.tvBirthYear = tvBirthYear;
    }

    /**
     * Checks the three children in declared order and stops at the first one missing, throwing a
     * NullPointerException that names its resource id. The root is cast to LinearLayout only after
     * all lookups succeed.
     */
    public static BirthYearBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.birthyear_privacy_blurb;
            PrivacyBlurb birthyearPrivacyBlurb = rootView.findViewById(id);
            if (birthyearPrivacyBlurb == null) {
                break missingId;
            }

            id = R.id.et_birth_year;
            EditText etBirthYear = rootView.findViewById(id);
            if (etBirthYear == null) {
                break missingId;
            }

            id = R.id.tv_birth_year;
            TextView tvBirthYear = rootView.findViewById(id);
            if (tvBirthYear == null) {
                break missingId;
            }

            return new BirthYearBinding((LinearLayout) rootView, birthyearPrivacyBlurb, etBirthYear,
                    tvBirthYear);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
