/*
 * Binds the fragment_onboarding_sms_code layout. inflate creates it, and bind resolves eight IDs
 * into final fields, including the SMS code input, its TextInputLayout and the loading action
 * button. bind stops at the first ID it cannot find and throws a NullPointerException naming it,
 * so a returned binding never has a null view. getRoot returns the layout root, which has to be a
 * ConstraintLayout.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.LoadingImageButton;

public final class SmsCodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText smsCodeInput;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final LoadingImageButton actionButton;

  @NonNull
  public final ImageView messageLogo;

  @NonNull
  public final TextInputLayout smsCodeLayout;

  @NonNull
  public final TextView codeSentToText;

  private SmsCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText smsCodeInput, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline, @NonNull Guideline topGuideline,
      @NonNull LoadingImageButton actionButton, @NonNull ImageView messageLogo,
      @NonNull TextInputLayout smsCodeLayout, @NonNull TextView codeSentToText) {
    this.rootView = rootView;
    this.smsCodeInput = smsCodeInput;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.topGuideline = topGuideline;
    this.actionButton = actionButton;
    this.messageLogo = messageLogo;
    this.smsCodeLayout = smsCodeLayout;
    this.codeSentToText = codeSentToText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the result is the layout root rather than parent, and
   * attaches it by hand only when asked. That path needs a non-null parent, since addView is
   * called on it.
   */
  @NonNull
  public static SmsCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_sms_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmsCodeBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up, so the message after the block can name the one
    // that failed.
    int id;
    missingId: {
      id = R.id.et_sms_code;
      TextInputEditText smsCodeInput = rootView.findViewById(id);
      if (smsCodeInput == null) {
        break missingId;
      }

      // The gift card bindings look up these same guideline IDs. findViewById searches only this
      // root and its descendants, so each binding gets the guidelines of its own layout.
      id = R.id.guideline_left;
      Guideline leftGuideline = rootView.findViewById(id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline rightGuideline = rootView.findViewById(id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline topGuideline = rootView.findViewById(id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.loading_action_button;
      LoadingImageButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.message_logo;
      ImageView messageLogo = rootView.findViewById(id);
      if (messageLogo == null) {
        break missingId;
      }

      id = R.id.til_sms_code;
      TextInputLayout smsCodeLayout = rootView.findViewById(id);
      if (smsCodeLayout == null) {
        break missingId;
      }

      id = R.id.tv_code_sent_to;
      TextView codeSentToText = rootView.findViewById(id);
      if (codeSentToText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even after all
      // eight lookups succeed.
      return new SmsCodeBinding((ConstraintLayout) rootView, smsCodeInput, leftGuideline,
          rightGuideline, topGuideline, actionButton, messageLogo, smsCodeLayout, codeSentToText);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
