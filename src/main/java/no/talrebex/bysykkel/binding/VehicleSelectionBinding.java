/*
 * Binds the vehicle_selection_fragment layout: a cancel button, a RecyclerView, a progress bar and
 * a title, each found by a vehicle_selection_ ID. inflate creates the layout without attaching and
 * passes the root to bind. bind throws a NullPointerException naming the first ID it cannot find,
 * and getRoot returns the ConstraintLayout root.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.skrova.production.R;

public final class VehicleSelectionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  /**
   * Holds the RecyclerView with ID vehicle_selection_list.
   */
  @NonNull
  public final RecyclerView vehicleList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  private VehicleSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull RecyclerView vehicleList,
      @NonNull ProgressBar progressBar, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.vehicleList = vehicleList;
    this.progressBar = progressBar;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToRoot false makes inflate return the layout root that bind needs.
   * Passing attachToParent as true requires a non-null parent for addView.
   */
  @NonNull
  public static VehicleSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vehicle_selection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleSelectionBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in order and break out at the first null. For example, with
    // vehicle_selection_progress absent, the message names that ID and vehicle_selection_title is
    // never checked.
    missingId: {
      id = R.id.vehicle_selection_cancel_btn;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.vehicle_selection_list;
      RecyclerView vehicleList = rootView.findViewById(id);
      if (vehicleList == null) {
        break missingId;
      }

      id = R.id.vehicle_selection_progress;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.vehicle_selection_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new VehicleSelectionBinding((ConstraintLayout) rootView, cancelButton, vehicleList,
          progressBar, titleText);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
