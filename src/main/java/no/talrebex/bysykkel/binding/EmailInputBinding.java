/*
 * Binds the email input section: two opt-in checkboxes, a privacy blurb, a required label and the
 * address field. Only bind is provided, taking a root that an enclosing layout already inflated.
 * It checks the five children in order and fails on the first absent one.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

public final class EmailInputBinding {
    /**
     * Stored, but no getter in this class returns it, unlike the public view fields.
     */
    private final LinearLayout rootView;

    public final CheckBox cbReceiveExternalInfo;

    public final CheckBox cbReceiveInfo;

    public final PrivacyBlurb emailPrivacyBlurb;

    public final TextView emailRequiredLabel;

    public final EditText etEmail;

    private EmailInputBinding(LinearLayout rootView,
                              CheckBox cbReceiveExternalInfo, CheckBox cbReceiveInfo,
                              PrivacyBlurb emailPrivacyBlurb,
                              TextView emailRequiredLabel, EditText etEmail) {
        this.rootView = rootView;
        this.cbReceiveExternalInfo = cbReceiveExternalInfo;
        this.cbReceiveInfo = cbReceiveInfo;
        this.emailPrivacyBlurb = emailPrivacyBlurb;
        this.emailRequiredLabel = emailRequiredLabel;
        this.etEmail = etEmail;
    }

    /**
     * Each lookup searches rootView and its whole subtree, so the first match by id wins, and that
     * includes the root itself if it carries the id.
     */
    public static EmailInputBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookup order follows the constructor's parameter order, and the id left in id after
            // a break is the one reported.
            id = R.id.cb_receive_external_info;
            CheckBox cbReceiveExternalInfo = rootView.findViewById(id);
            if (cbReceiveExternalInfo == null) {
                break missingId;
            }

            id = R.id.cb_receive_info;
            CheckBox cbReceiveInfo = rootView.findViewById(id);
            if (cbReceiveInfo == null) {
                break missingId;
            }

            id = R.id.email_privacy_blurb;
            PrivacyBlurb emailPrivacyBlurb = rootView.findViewById(id);
            if (emailPrivacyBlurb == null) {
                break missingId;
            }

            id = R.id.email_required_label;
            TextView emailRequiredLabel = rootView.findViewById(id);
            if (emailRequiredLabel == null) {
                break missingId;
            }

            id = R.id.et_email;
            EditText etEmail = rootView.findViewById(id);
            if (etEmail == null) {
                break missingId;
            }

            return new EmailInputBinding((LinearLayout) rootView, cbReceiveExternalInfo, cbReceiveInfo,
                    emailPrivacyBlurb, emailRequiredLabel, etEmail);
        }
        // Reached only by break. The exception is a NullPointerException even though nothing was
        // dereferenced, and it carries the missing id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
