/*
 * Binds an existing view tree holding the first and last name inputs and a PrivacyBlurb into typed
 * fields. It offers only bind and no inflate, so the caller must supply a view whose root is a
 * LinearLayout containing those three ids.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

public final class NameFormBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText firstNameInput;

  @NonNull
  public final EditText lastNameInput;

  @NonNull
  public final PrivacyBlurb privacyBlurb;

  private NameFormBinding(@NonNull LinearLayout rootView, @NonNull EditText firstNameInput,
      @NonNull EditText lastNameInput, @NonNull PrivacyBlurb privacyBlurb) {
    this.rootView = rootView;
    this.firstNameInput = firstNameInput;
    this.lastNameInput = lastNameInput;
    this.privacyBlurb = privacyBlurb;
  }

  @NonNull
  public static NameFormBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first absent view. id is left set to that view
    // for the exception below.
    missingId: {
      id = R.id.et_first_name;
      EditText firstNameInput = rootView.findViewById(id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.et_last_name;
      EditText lastNameInput = rootView.findViewById(id);
      if (lastNameInput == null) {
        break missingId;
      }

      id = R.id.name_privacy_blurb;
      PrivacyBlurb privacyBlurb = rootView.findViewById(id);
      if (privacyBlurb == null) {
        break missingId;
      }

      // Casting throws ClassCastException when rootView is not a LinearLayout.
      return new NameFormBinding((LinearLayout) rootView, firstNameInput, lastNameInput,
          privacyBlurb);
    }
    // The message carries the full resource name of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
