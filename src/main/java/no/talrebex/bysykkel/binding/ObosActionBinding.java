/*
 * Gives typed access to the views of a LinearLayout-rooted action block: a main action button, a
 * progress area with its text, an error description and a skip button. bind is the only way to
 * build one. It finds each view by id inside the given root and throws if any is absent, so a tree
 * lacking one of them never yields a binding.
 */
package no.talrebex.bysykkel.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import no.talrebex.bysykkel.skrova.production.R;

public final class ObosActionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button obosActionButton;

  /**
   * Declared and looked up as a LinearLayout, not a ProgressBar. If the layout uses another type
   * for this id, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout progressSpinner;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView errorDescription;

  @NonNull
  public final Button skipButton;

  private ObosActionBinding(@NonNull LinearLayout rootView, @NonNull Button obosActionButton,
      @NonNull LinearLayout progressSpinner, @NonNull TextView progressText,
      @NonNull TextView errorDescription, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.obosActionButton = obosActionButton;
    this.progressSpinner = progressSpinner;
    this.progressText = progressText;
    this.errorDescription = errorDescription;
    this.skipButton = skipButton;
  }

  @NonNull
  public static ObosActionBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set just before its lookup, so breaking out of the block leaves id naming the
    // first view not found.
    missingId: {
      id = R.id.obos_action_btn;
      Button obosActionButton = rootView.findViewById(id);
      if (obosActionButton == null) {
        break missingId;
      }

      id = R.id.obos_action_progress_spinner;
      LinearLayout progressSpinner = rootView.findViewById(id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.obos_action_progress_text;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.obos_error_description;
      TextView errorDescription = rootView.findViewById(id);
      if (errorDescription == null) {
        break missingId;
      }

      id = R.id.obos_skip_not_a_member_btn;
      Button skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      // Reached only when all five views exist. The root is then cast to LinearLayout, which
      // throws if it is another type.
      return new ObosActionBinding((LinearLayout) rootView, obosActionButton, progressSpinner,
          progressText, errorDescription, skipButton);
    }
    // getResourceName gives the full resource name for the message, naming which view the layout
    // lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
