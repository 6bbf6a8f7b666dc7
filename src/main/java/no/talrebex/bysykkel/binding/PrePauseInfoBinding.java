/*
 * Wraps the information screen shown before pausing a trip: a pause button, an intro text and two
 * bullet texts. inflate builds the layout and calls bind on its root. bind finds the four children
 * by id in order and throws for the first one absent. On success it casts the root to
 * ConstraintLayout and builds the object through the private constructor.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class PrePauseInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button pauseTripButton;

  @NonNull
  public final TextView preIntroText;

  @NonNull
  public final TextView preStillResponsibleBullet;

  @NonNull
  public final TextView preTimeLimitBullet;

  /**
   * Only bind calls this, after each of the four views has been found, so no field is ever null.
   */
  private PrePauseInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button pauseTripButton,
      @NonNull TextView preIntroText, @NonNull TextView preStillResponsibleBullet,
      @NonNull TextView preTimeLimitBullet) {
    this.rootView = rootView;
    this.pauseTripButton = pauseTripButton;
    this.preIntroText = preIntroText;
    this.preStillResponsibleBullet = preStillResponsibleBullet;
    this.preTimeLimitBullet = preTimeLimitBullet;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrePauseInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, parent only supplies layout params; adding it to parent is done
    // below and requires a non-null parent.
    View root = inflater.inflate(R.layout.pre_pause_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrePauseInfoBinding bind(@NonNull View rootView) {
    int id;
    // If pause_trip_btn and a bullet are both missing, only pause_trip_btn is reported, because
    // the lookups stop at the first null.
    missingId: {
      id = R.id.pause_trip_btn;
      Button pauseTripButton = rootView.findViewById(id);
      if (pauseTripButton == null) {
        break missingId;
      }

      id = R.id.pre_pause_intro;
      TextView preIntroText = rootView.findViewById(id);
      if (preIntroText == null) {
        break missingId;
      }

      id = R.id.pre_pause_still_responsible_bullet;
      TextView preStillResponsibleBullet = rootView.findViewById(id);
      if (preStillResponsibleBullet == null) {
        break missingId;
      }

      id = R.id.pre_pause_time_limit_bullet;
      TextView preTimeLimitBullet = rootView.findViewById(id);
      if (preTimeLimitBullet == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException after every
      // lookup has passed.
      return new PrePauseInfoBinding((ConstraintLayout) rootView, pauseTripButton, preIntroText,
          preStillResponsibleBullet, preTimeLimitBullet);
    }
    // Converts the stored id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
