/*
 * Binds the zip code section: the code input, its label and a privacy blurb. Only bind is offered,
 * taking a root that the caller already inflated. It checks the three children in order and throws
 * on the first missing one.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

public final class ZipCodeInputBinding {
    /**
     * Kept from the cast root; no getter in this class returns it.
     */
    private final LinearLayout rootView;

    public final EditText etZipCode;

    public final TextView tvZipCode;

    public final PrivacyBlurb zipcodePrivacyBlurb;

    private ZipCodeInputBinding(LinearLayout rootView, EditText etZipCode,
                                TextView tvZipCode, PrivacyBlurb zipcodePrivacyBlurb) {
        this.rootView = rootView;
        this.etZipCode = etZipCode;
        this.tvZipCode = tvZipCode;
        this.zipcodePrivacyBlurb = zipcodePrivacyBlurb;
    }

    public static ZipCodeInputBinding bind(View rootView) {
        int id;
        missingId: {
            // Here the input field is looked up before the blurb, so when several views are
            // missing, the input's id is reported first.
            id = R.id.et_zip_code;
            EditText etZipCode = rootView.findViewById(id);
            if (etZipCode == null) {
                break missingId;
            }

            id = R.id.tv_zip_code;
            TextView tvZipCode = rootView.findViewById(id);
            if (tvZipCode == null) {
                break missingId;
            }

            id = R.id.zipcode_privacy_blurb;
            PrivacyBlurb zipcodePrivacyBlurb = rootView.findViewById(id);
            if (zipcodePrivacyBlurb == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all three lookups succeed.
            return new ZipCodeInputBinding((LinearLayout) rootView, etZipCode, tvZipCode,
                    zipcodePrivacyBlurb);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
