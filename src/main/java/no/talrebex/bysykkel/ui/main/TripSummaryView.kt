/*
 * Post-trip receipt inside a scroll view. Callers fill it in pieces: bindTrip sets duration,
 * route, vehicle and the bike tap; showOrder or showTotalAmount fill the charge lines. One of the
 * status methods then describes the payment outcome. The status methods share one icon, progress
 * bar, text and action button, and each touches only some of them, so visibility from an earlier
 * call can carry over. bindDuration reads whether the charge rows are visible, so showChargeRows
 * or hideChargeRows should run before bindTrip.
 */
package no.talrebex.bysykkel.ui.main

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import no.talrebex.bysykkel.binding.TripPaymentDocumentLineBinding
import no.talrebex.bysykkel.binding.TripSummaryContainerBinding as TripSummaryBinding
import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.InvoiceStatus
import no.talrebex.bysykkel.model.OrderLine
import no.talrebex.bysykkel.model.PaymentDocument
import no.talrebex.bysykkel.model.PaymentFailureReason
import no.talrebex.bysykkel.model.PostTripInvoice
import no.talrebex.bysykkel.model.PostTripOrder
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stationdetails.AvailabilityItemType
import no.talrebex.bysykkel.util.CurrencyFormatter
import no.talrebex.bysykkel.util.DateFormatter

class TripSummaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle) {

    /**
     * Inflated without attaching and then added in init, so the binding root becomes the scroll
     * view's only child.
     */
    private val binding = TripSummaryBinding.inflate(LayoutInflater.from(context), this, false)

    init {
        addView(binding.root)
    }

    fun hideChargeRows() {
        binding.chargeLabel.gone()
        binding.paymentDocumentLines.gone()
    }

    fun hidePaymentStatus() {
        binding.statusIcon.gone()
        binding.progressBar.gone()
        binding.statusText.gone()
        binding.actionButton.gone()
    }

    fun hideProgress() {
        binding.progressBar.gone()
    }

    /**
     * The listener is optional; without one, bike taps do nothing.
     */
    fun bindTrip(trip: Trip, fromStation: Station?, toStation: Station?, listener: BikeClickListener? = null) {
        bindDuration(trip)
        bindRoute(fromStation, toStation)
        bindBikeInfo(trip)
        bindBikeClick(trip, listener)
    }

    /**
     * Replaces any earlier listener. A null listener leaves the button tappable but without
     * effect.
     */
    fun setPaymentAction(payment: PaymentDocument, listener: PaymentClickListener?) {
        binding.actionButton.setOnClickListener { listener?.onPaymentClick(payment) }
    }

    /**
     * Leaves the progress bar and action button as they were.
     */
    fun showCustomStatus(statusText: String) {
        binding.statusIcon.setImageResource(R.drawable.illustration_cc)
        binding.statusIcon.show()
        binding.statusText.text = statusText
        binding.statusText.show()
    }

    /**
     * The icon is made invisible rather than gone, so it keeps its space. The button's action
     * comes from setPaymentAction.
     */
    fun showInvoiceAdded() {
        binding.statusIcon.invisible()
        binding.progressBar.gone()
        binding.statusText.setText(R.string.post_trip_invoice_charge_added)
        binding.statusText.show()
        binding.actionButton.setText(R.string.profile_payments_invoices)
        binding.actionButton.show()
    }

    fun showChargeRows() {
        binding.chargeLabel.show()
        binding.paymentDocumentLines.show()
    }

    /**
     * Each branch sets the warning icon, the status text and the action-button label, and opens a
     * modal dialog with the reason plus a hint. Most branches prefix the text with the
     * failed-charge sentence. CARD_BLACKLISTED shows only that sentence, and NO_PAYMENT_METHOD
     * leaves out the card. The progress bar is not touched; callers can clear it with
     * hideProgress.
     */
    fun showPaymentFailure(reason: PaymentFailureReason, cardDisplayBrand: String, last4Digits: String) {
        binding.statusIcon.setImageResource(R.drawable.ic_warning)
        binding.statusIcon.show()
        when (reason) {
            PaymentFailureReason.INSUFFICIENT_FUNDS -> {
                val errorReason = context.getString(R.string.platform_error_purchase_insufficient_funds)
                binding.statusText.text =
                    "${formatFailedCharge(cardDisplayBrand, last4Digits)} $errorReason"
                binding.statusText.show()
                binding.actionButton.setText(R.string.payments)
                binding.actionButton.show()
                showErrorDialog("$errorReason ${context.getString(R.string.platform_error_check_payments_and_change_card)}")
            }

            PaymentFailureReason.CARD_EXPIRED -> {
                val errorReason = context.getString(R.string.platform_error_purchase_card_expired)
                binding.statusText.text =
                    "${formatFailedCharge(cardDisplayBrand, last4Digits)} $errorReason"
                binding.statusText.show()
                binding.actionButton.setText(R.string.change_card)
                binding.actionButton.show()
                showErrorDialog("$errorReason ${context.getString(R.string.platform_error_change_card_and_retry)}")
            }

            PaymentFailureReason.INVALID_AMOUNT -> {
                val errorReason = context.getString(R.string.platform_error_purchase_invalid_amount)
                binding.statusText.text =
                    "${formatFailedCharge(cardDisplayBrand, last4Digits)} $errorReason"
                binding.statusText.show()
                binding.actionButton.setText(R.string.contact_us)
                binding.actionButton.show()
                showErrorDialog("$errorReason ${context.getString(R.string.contact_us_to_resolve_problem)}")
            }

            PaymentFailureReason.FRAUDULENT -> {
                val errorReason = context.getString(R.string.platform_error_purchase_fraudulent)
                binding.statusText.text =
                    "${formatFailedCharge(cardDisplayBrand, last4Digits)} $errorReason"
                binding.statusText.show()
                binding.actionButton.setText(R.string.contact_us)
                binding.actionButton.show()
                showErrorDialog("$errorReason ${context.getString(R.string.contact_us_to_resolve_problem)}")
            }

            PaymentFailureReason.PROCESSING_ERROR -> {
                val errorReason = context.getString(R.string.platform_error_processing_error)
                binding.statusText.text =
                    "${formatFailedCharge(cardDisplayBrand, last4Digits)} $errorReason"
                binding.statusText.show()
                binding.actionButton.setText(R.string.payments)
                binding.actionButton.show()
                showErrorDialog("$errorReason ${context.getString(R.string.platform_error_check_status_later)}")
            }

            PaymentFailureReason.CARD_BLACKLISTED -> {
                val errorReason = formatFailedCharge(cardDisplayBrand, last4Digits)
                binding.statusText.text = errorReason
                binding.statusText.show()
                binding.actionButton.setText(R.string.change_card)
                binding.actionButton.show()
                showErrorDialog(errorReason)
            }

            PaymentFailureReason.NO_PAYMENT_METHOD -> {
                val errorReason = context.getString(R.string.card_not_added_longer)
                binding.statusText.text = errorReason
                binding.statusText.show()
                binding.actionButton.setText(R.string.add_card)
                binding.actionButton.show()
                showErrorDialog(errorReason)
            }

            else -> {
                // Any other reason falls back to the generic unknown-reason text.
                val errorReason = context.getString(R.string.unknown_reason)
                binding.statusText.text =
                    "${formatFailedCharge(cardDisplayBrand, last4Digits)} $errorReason"
                binding.statusText.show()
                binding.actionButton.setText(R.string.payments)
                binding.actionButton.show()
                showErrorDialog("$errorReason ${context.getString(R.string.platform_error_retry_or_contact_card_issuer)}")
            }
        }
    }

    /**
     * A null text falls back to the default processing-payment string. Icon and action button are
     * hidden while the spinner shows.
     */
    fun showProcessing(statusText: String?) {
        binding.statusIcon.gone()
        binding.actionButton.gone()
        binding.progressBar.show()
        binding.statusText.text = statusText ?: context.getString(R.string.processing_payment)
        binding.statusText.show()
    }


    /**
     * Does not hide the progress bar or action button, so a preceding hideProgress may be needed.
     */
    fun showCharged(cardDisplayBrand: String, last4Digits: String) {
        val statusText = context.getString(
            R.string.charged_your_card_ending_with,
            cardDisplayBrand,
            last4Digits
        )
        binding.statusIcon.setImageResource(R.drawable.illustration_cc)
        binding.statusIcon.show()
        binding.statusText.text = statusText
        binding.statusText.show()
    }

    /**
     * Clears all charge lines and adds a single total row, set apart by the order-lines spacing as
     * its top margin.
     */
    fun showTotalAmount(amount: Double) {
        binding.paymentDocumentLines.removeAllViews()
        val label = context.getString(R.string.post_trip_order_trip_total)
        val line = createOrderLine(label, CurrencyFormatter.format(amount))
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin =
                context.resources.getDimensionPixelSize(R.dimen.post_trip_receipt_order_lines_spacing)
        }
        binding.paymentDocumentLines.addView(line, layoutParams)
    }

    /**
     * isInEditMode is true only in the layout editor, which gets the invoice-style sample.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            showPreview(false)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the listener and the payment it captured; setPaymentAction must run again after
        // reattaching for the button to respond.
        binding.actionButton.setOnClickListener(null)
    }

    /**
     * Lines with an empty title are skipped. The total row always shows order.amount rather than a
     * sum of the lines shown; for example, an order of 2.50 with one untitled line still totals
     * 2.50.
     */
    fun showOrder(order: PostTripOrder) {
        binding.paymentDocumentLines.removeAllViews()
        val orderLines = order.orderLines
        for (line in orderLines) {
            if (line.orderLineTitle.isNotEmpty()) {
                val lineView = createOrderLine(line.orderLineTitle, CurrencyFormatter.format(line.totalAmount))
                binding.paymentDocumentLines.addView(lineView)
            }
        }
        val label = context.getString(R.string.post_trip_order_trip_total)
        val totalLine =
            createOrderLine(label, CurrencyFormatter.format(order.amount))
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin =
                context.resources.getDimensionPixelSize(R.dimen.post_trip_receipt_order_lines_spacing)
        }
        binding.paymentDocumentLines.addView(totalLine, layoutParams)
    }

    private fun formatFailedCharge(cardDisplayBrand: String, last4Digits: String): String {
        return context.getString(R.string.failed_to_charge_your_card_ending_with, cardDisplayBrand, last4Digits)
    }

    /**
     * Inflated against paymentDocumentLines without attaching, so its layout params fit that
     * parent. The caller adds it.
     */
    private fun createOrderLine(label: String, value: String): LinearLayout {
        val orderLineBinding =
            TripPaymentDocumentLineBinding.inflate(
                LayoutInflater.from(context),
                binding.paymentDocumentLines, false
            )
        orderLineBinding.descriptionText.text = label
        orderLineBinding.costText.text = value
        return orderLineBinding.root
    }

    /**
     * Each call opens a new dialog; OK only dismisses it.
     */
    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(context)
            .setTitle(R.string.platform_error_payment_failed)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // Fills the view with sample data for the layout editor.
    private fun showPreview(poc: Boolean) {
        val stationFrom = Station(
            "fakeId",
            "\u00c5rstad",
            "Near the lake",
            Coord(0.0, 0.0),
            emptyList(),
            emptyList(),
            StationType.PHYSICAL
        )
        val stationTo = Station(
            "fakeId2",
            "App Hybrid I",
            "Opposite to Rema 1000",
            Coord(0.0, 0.0),
            emptyList(),
            emptyList(),
            StationType.HYBRID
        )
        // The duration shown comes from endedTripDurationSeconds via bindDuration, not directly
        // from the durationSeconds set here.
        val trip = Trip(
            bikeId = "10001",
            bikeName = "William",
            vehicleCategory = VehicleCategory.BIKE,
        ).apply {
            durationSeconds = 4200L
        }
        bindTrip(trip, stationFrom, stationTo)
        // true previews a charged card order; false previews an invoice with a total.
        if (poc) {
            val orderLine =
                PostTripOrder(
                    orderToken = "INVALID_ORDER_TOKEN",
                    amount = 2.50,
                    currency = "NOK",
                    orderLines = arrayListOf(
                        OrderLine(
                            "5 x NOK 0.5 / 15 min",
                            2.50
                        )
                    )
                )
            trip.paymentDocument = orderLine
            showOrder(orderLine)
            showCharged("VISA", "4242")
        } else {
            trip.paymentDocument = PostTripInvoice("fakeInvoiceToken", InvoiceStatus.UNKNOWN)
            showTotalAmount(27.30)
            showInvoiceAdded()
        }
    }

    private fun bindBikeInfo(trip: Trip) {
        // String templates turn a null number or name into the text "null".
        val label = "${trip.bikeNumber} ${trip.bikeName}"
        binding.bikeInfoText.setText(label)
        val icon = AvailabilityItemType.fromVehicleCategory(
            resolveVehicleCategory(trip)).iconResId
        // mutate keeps the tint from changing other users of the same drawable. Explicit bounds
        // are needed because setCompoundDrawablesRelative uses the drawable's bounds as they
        // stand.
        val iconDrawable = VectorDrawableCompat.create(resources, icon, null)?.mutate()
        val iconSize = resources.getDimensionPixelSize(R.dimen.post_trip_receipt_icon_size)
        iconDrawable?.setBounds(0, 0, iconSize, iconSize)
        iconDrawable?.setTint(ContextCompat.getColor(context, R.color.icon_inactive_on_primary))
        binding.bikeInfoText.setCompoundDrawablesRelative(iconDrawable, null, null, null)
    }

    private fun bindDuration(trip: Trip) {
        val durationText = DateFormatter.formatDuration(context, trip.endedTripDurationSeconds, false)
        binding.durationText.setText(durationText)
        // The duration icon follows whether the charge lines are visible at bind time.
        val iconVisibility = if (binding.paymentDocumentLines.isVisible) View.VISIBLE else View.GONE
        binding.durationIcon.setVisibility(iconVisibility)
    }

    private fun bindRoute(fromStation: Station?, toStation: Station?) {
        // TextUtils.isEmpty is true for null or empty titles. Both stations need a title, or the
        // whole route row is hidden.
        if (fromStation == null || TextUtils.isEmpty(fromStation.title) || toStation == null || TextUtils.isEmpty(toStation.title)) {
            binding.routeIcon.gone()
            binding.routeText.gone()
        } else {
            val routeText = context.getString(R.string.trip_summary_from_to, fromStation.title, toStation.title)
            binding.routeText.setText(routeText)
            binding.routeIcon.show()
            binding.routeText.show()
        }
    }

    private fun bindBikeClick(trip: Trip, listener: BikeClickListener?) {
        binding.bikeButton.setOnClickListener {
            // Checked at tap time, so a trip without a bike id or a missing listener makes the tap
            // do nothing.
            if (trip.bikeId != null && listener != null) {
                listener.onBikeClick(trip.id, trip.bikeId)
            }
        }
    }

    /**
     * A missing category is shown with the bike icon.
     */
    private fun resolveVehicleCategory(trip: Trip): VehicleCategory = trip.vehicleCategory ?: VehicleCategory.BIKE

    interface PaymentClickListener {
        fun onPaymentClick(paymentDocument: PaymentDocument)
    }

    interface BikeClickListener {
        fun onBikeClick(tripId: String, bikeId: String)
    }
}
