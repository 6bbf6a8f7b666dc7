/*
 * Binds the gender choice section: a privacy blurb and three text options for female, male and
 * other. Only bind exists, so an enclosing layout inflates the section and passes its root. All
 * four children must be present, or bind throws naming the first absent one.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

public final class GenderBinding {
    /**
     * No getter here exposes it; it is held only alongside the child views.
     */
    private final LinearLayout rootView;

    public final PrivacyBlurb genderPrivacyBlurb;

    public final TextView tvGenderFemale;

    public final TextView tvGenderMale;

    public final TextView tvGenderOther;

    private GenderBinding(LinearLayout rootView,
                          PrivacyBlurb genderPrivacyBlurb, TextView tvGenderFemale,
                          TextView tvGenderMale, TextView tvGenderOther) {
        this.rootView = rootView;
        this.genderPrivacyBlurb = genderPrivacyBlurb;
        this.tvGenderFemale = tvGenderFemale;
        this.tvGenderMale = tvGenderMale;
        this.tvGenderOther = tvGenderOther;
    }

    public static GenderBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.gender_privacy_blurb;
            PrivacyBlurb genderPrivacyBlurb = rootView.findViewById(id);
            if (genderPrivacyBlurb == null) {
                break missingId;
            }

            // The three options are plain TextViews, so this binding holds no selection state.
            id = R.id.tv_gender_female;
            TextView tvGenderFemale = rootView.findViewById(id);
            if (tvGenderFemale == null) {
                break missingId;
            }

            id = R.id.tv_gender_male;
            TextView tvGenderMale = rootView.findViewById(id);
            if (tvGenderMale == null) {
                break missingId;
            }

            id = R.id.tv_gender_other;
            TextView tvGenderOther = rootView.findViewById(id);
            if (tvGenderOther == null) {
                break missingId;
            }

            // The LinearLayout cast happens only once every child was found.
            return new GenderBinding((LinearLayout) rootView, genderPrivacyBlurb, tvGenderFemale,
                    tvGenderMale, tvGenderOther);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
