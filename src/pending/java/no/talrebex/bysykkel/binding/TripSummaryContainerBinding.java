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

/**
 * Holds the views of the trip summary: stations, duration, vehicle info, damage report and payment
 * status.
 */
public final class TripSummaryContainerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button reportDamageButton;

  @NonNull
  public final ImageView paymentDocumentImage;

  @NonNull
  public final LinearLayout paymentDocumentLines;

  @NonNull
  public final TextView paymentStatus;

  @NonNull
  public final Button paymentStatusButton;

  @NonNull
  public final ImageView paymentStatusImage;

  @NonNull
  public final ProgressBar paymentStatusProgress;

  @NonNull
  public final View tripDurationSeparator;

  @NonNull
  public final View tripReportDamageSeparator;

  @NonNull
  public final View tripStationsSeparator;

  @NonNull
  public final View tripVehicleInfoSeparator;

  @NonNull
  public final TextView tripDurationText;

  @NonNull
  public final TextView tripStationsText;

  @NonNull
  public final TextView tripVehicleInfoText;

  @NonNull
  public final ImageView wrenchIcon;

  private TripSummaryContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button reportDamageButton, @NonNull ImageView paymentDocumentImage,
      @NonNull LinearLayout paymentDocumentLines, @NonNull TextView paymentStatus,
      @NonNull Button paymentStatusButton, @NonNull ImageView paymentStatusImage,
      @NonNull ProgressBar paymentStatusProgress, @NonNull View tripDurationSeparator,
      @NonNull View tripReportDamageSeparator, @NonNull View tripStationsSeparator,
      @NonNull View tripVehicleInfoSeparator, @NonNull TextView tripDurationText,
      @NonNull TextView tripStationsText, @NonNull TextView tripVehicleInfoText,
      @NonNull ImageView wrenchIcon) {
    this.rootView = rootView;
    this.reportDamageButton = reportDamageButton;
    this.paymentDocumentImage = paymentDocumentImage;
    this.paymentDocumentLines = paymentDocumentLines;
    this.paymentStatus = paymentStatus;
    this.paymentStatusButton = paymentStatusButton;
    this.paymentStatusImage = paymentStatusImage;
    this.paymentStatusProgress = paymentStatusProgress;
    this.tripDurationSeparator = tripDurationSeparator;
    this.tripReportDamageSeparator = tripReportDamageSeparator;
    this.tripStationsSeparator = tripStationsSeparator;
    this.tripVehicleInfoSeparator = tripVehicleInfoSeparator;
    this.tripDurationText = tripDurationText;
    this.tripStationsText = tripStationsText;
    this.tripVehicleInfoText = tripVehicleInfoText;
    this.wrenchIcon = wrenchIcon;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static TripSummaryContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so layout params come from parent, then attaches only when asked;
    // a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.trip_summary_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripSummaryContainerBinding bind(@NonNull View rootView) {
    int id;
    // All fifteen views are required; the lookups run in a fixed order and the first missing one
    // stops the rest, so only that view is reported.
    missingId: {
      id = R.id.btn_report_damage;
      Button reportDamageButton = rootView.findViewById(id);
      if (reportDamageButton == null) {
        break missingId;
      }

      id = R.id.payment_document_image;
      ImageView paymentDocumentImage = rootView.findViewById(id);
      if (paymentDocumentImage == null) {
        break missingId;
      }

      id = R.id.payment_document_lines;
      LinearLayout paymentDocumentLines = rootView.findViewById(id);
      if (paymentDocumentLines == null) {
        break missingId;
      }

      id = R.id.payment_status;
      TextView paymentStatus = rootView.findViewById(id);
      if (paymentStatus == null) {
        break missingId;
      }

      id = R.id.payment_status_cta;
      Button paymentStatusButton = rootView.findViewById(id);
      if (paymentStatusButton == null) {
        break missingId;
      }

      id = R.id.payment_status_image;
      ImageView paymentStatusImage = rootView.findViewById(id);
      if (paymentStatusImage == null) {
        break missingId;
      }

      id = R.id.payment_status_progress;
      ProgressBar paymentStatusProgress = rootView.findViewById(id);
      if (paymentStatusProgress == null) {
        break missingId;
      }

      // The separators are typed as plain View, so any view class under these IDs passes without a
      // cast error.
      id = R.id.trip_duration_separator;
      View tripDurationSeparator = rootView.findViewById(id);
      if (tripDurationSeparator == null) {
        break missingId;
      }

      id = R.id.trip_report_damage_separator;
      View tripReportDamageSeparator = rootView.findViewById(id);
      if (tripReportDamageSeparator == null) {
        break missingId;
      }

      id = R.id.trip_stations_separator;
      View tripStationsSeparator = rootView.findViewById(id);
      if (tripStationsSeparator == null) {
        break missingId;
      }

      id = R.id.trip_vehicle_info_separator;
      View tripVehicleInfoSeparator = rootView.findViewById(id);
      if (tripVehicleInfoSeparator == null) {
        break missingId;
      }

      id = R.id.tv_trip_duration;
      TextView tripDurationText = rootView.findViewById(id);
      if (tripDurationText == null) {
        break missingId;
      }

      id = R.id.tv_trip_stations;
      TextView tripStationsText = rootView.findViewById(id);
      if (tripStationsText == null) {
        break missingId;
      }

      id = R.id.tv_trip_vehicle_info;
      TextView tripVehicleInfoText = rootView.findViewById(id);
      if (tripVehicleInfoText == null) {
        break missingId;
      }

      id = R.id.wrench_icon;
      ImageView wrenchIcon = rootView.findViewById(id);
      if (wrenchIcon == null) {
        break missingId;
      }

      // Assumes the layout root is a ConstraintLayout; another root type fails here with
      // ClassCastException, not the missing-view exception.
      return new TripSummaryContainerBinding((ConstraintLayout) rootView, reportDamageButton,
          paymentDocumentImage, paymentDocumentLines, paymentStatus, paymentStatusButton,
          paymentStatusImage, paymentStatusProgress, tripDurationSeparator,
          tripReportDamageSeparator, tripStationsSeparator, tripVehicleInfoSeparator,
          tripDurationText, tripStationsText, tripVehicleInfoText, wrenchIcon);
    }
    // Names the first missing view in the message, e.g. the package name, "id" and
    // "tv_trip_duration", instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
