/*
 * Resolves the views of the trip_summary_container layout into final fields: trip duration,
 * stations and vehicle info, payment status with its progress bar and action button, and payment
 * document lines. inflate builds the layout and passes the root to bind. bind looks up fifteen IDs
 * in order and throws a NullPointerException at the first one missing. Several field names differ
 * from the IDs behind them, so to match fields to the layout, go by the lookups in bind.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class TripSummaryContainerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the button with ID btn_report_damage.
   */
  @NonNull
  public final Button bikeButton;

  /**
   * Holds the ImageView with ID payment_document_image.
   */
  @NonNull
  public final ImageView chargeLabel;

  /**
   * Holds the container with ID payment_document_lines; as a LinearLayout, it can take child views
   * added at runtime.
   */
  @NonNull
  public final LinearLayout paymentDocumentLines;

  @NonNull
  public final TextView statusText;

  /**
   * Holds the button with ID payment_status_cta.
   */
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView statusIcon;

  /**
   * Holds the ProgressBar with ID payment_status_progress.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound to trip_duration_separator and typed as a plain View, so only View methods are available
   * without a cast.
   */
  @NonNull
  public final View durationIcon;

  @NonNull
  public final View tripReportDamageSeparator;

  /**
   * Bound to trip_stations_separator, also as a plain View.
   */
  @NonNull
  public final View routeIcon;

  @NonNull
  public final View tripVehicleInfoSeparator;

  /**
   * durationText, routeText and bikeInfoText are bound to tv_trip_duration, tv_trip_stations and
   * tv_trip_vehicle_info respectively.
   */
  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView routeText;

  @NonNull
  public final TextView bikeInfoText;

  @NonNull
  public final ImageView wrenchIcon;

  private TripSummaryContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bikeButton, @NonNull ImageView chargeLabel,
      @NonNull LinearLayout paymentDocumentLines, @NonNull TextView statusText,
      @NonNull Button actionButton, @NonNull ImageView statusIcon,
      @NonNull ProgressBar progressBar, @NonNull View durationIcon,
      @NonNull View tripReportDamageSeparator, @NonNull View routeIcon,
      @NonNull View tripVehicleInfoSeparator, @NonNull TextView durationText,
      @NonNull TextView routeText, @NonNull TextView bikeInfoText,
      @NonNull ImageView wrenchIcon) {
    this.rootView = rootView;
    this.bikeButton = bikeButton;
    this.chargeLabel = chargeLabel;
    this.paymentDocumentLines = paymentDocumentLines;
    this.statusText = statusText;
    this.actionButton = actionButton;
    this.statusIcon = statusIcon;
    this.progressBar = progressBar;
    this.durationIcon = durationIcon;
    this.tripReportDamageSeparator = tripReportDamageSeparator;
    this.routeIcon = routeIcon;
    this.tripVehicleInfoSeparator = tripVehicleInfoSeparator;
    this.durationText = durationText;
    this.routeText = routeText;
    this.bikeInfoText = bikeInfoText;
    this.wrenchIcon = wrenchIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so that bind receives the layout root and not parent. When
   * attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static TripSummaryContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trip_summary_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripSummaryContainerBinding bind(@NonNull View rootView) {
    // id keeps the ID of the lookup in progress, so that the code after the block can report which
    // view was absent.
    int id;
    // The fifteen lookups run in the order below, and the first failure ends the block. For
    // example, if payment_status and wrench_icon are both missing, the error names payment_status,
    // because it comes first.
    missingId: {
      id = R.id.btn_report_damage;
      Button bikeButton = rootView.findViewById(id);
      if (bikeButton == null) {
        break missingId;
      }

      id = R.id.payment_document_image;
      ImageView chargeLabel = rootView.findViewById(id);
      if (chargeLabel == null) {
        break missingId;
      }

      id = R.id.payment_document_lines;
      LinearLayout paymentDocumentLines = rootView.findViewById(id);
      if (paymentDocumentLines == null) {
        break missingId;
      }

      id = R.id.payment_status;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.payment_status_cta;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.payment_status_image;
      ImageView statusIcon = rootView.findViewById(id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.payment_status_progress;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.trip_duration_separator;
      View durationIcon = rootView.findViewById(id);
      if (durationIcon == null) {
        break missingId;
      }

      id = R.id.trip_report_damage_separator;
      View tripReportDamageSeparator = rootView.findViewById(id);
      if (tripReportDamageSeparator == null) {
        break missingId;
      }

      id = R.id.trip_stations_separator;
      View routeIcon = rootView.findViewById(id);
      if (routeIcon == null) {
        break missingId;
      }

      id = R.id.trip_vehicle_info_separator;
      View tripVehicleInfoSeparator = rootView.findViewById(id);
      if (tripVehicleInfoSeparator == null) {
        break missingId;
      }

      id = R.id.tv_trip_duration;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.tv_trip_stations;
      TextView routeText = rootView.findViewById(id);
      if (routeText == null) {
        break missingId;
      }

      id = R.id.tv_trip_vehicle_info;
      TextView bikeInfoText = rootView.findViewById(id);
      if (bikeInfoText == null) {
        break missingId;
      }

      id = R.id.wrench_icon;
      ImageView wrenchIcon = rootView.findViewById(id);
      if (wrenchIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // fifteen views were found.
      return new TripSummaryContainerBinding((ConstraintLayout) rootView, bikeButton,
          chargeLabel, paymentDocumentLines, statusText, actionButton,
          statusIcon, progressBar, durationIcon,
          tripReportDamageSeparator, routeIcon, tripVehicleInfoSeparator,
          durationText, routeText, bikeInfoText, wrenchIcon);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
