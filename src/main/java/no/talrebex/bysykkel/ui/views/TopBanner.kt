/*
 * Alert banner that shows one message for a chosen AlertVariant, with an icon and a call-to-action
 * button. The binding is created in init, but its views are copied into the public fields only in
 * onFinishInflate. showVariant and setButtonClickListener therefore need the banner to have been
 * inflated from XML first. showVariant takes its message from string resources, Gestalt
 * translations, the store's city name or the opening-hours state, and hide removes the banner from
 * the layout.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.TimeZone
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.binding.TopBannerBinding
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.util.DateFormatter

class TopBanner @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: TopBannerBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = TopBannerBinding.inflate(inflater, this)
    }

    /**
     * Each of the nine values has its own branch in showVariant; a value without one would leave
     * the previous message on screen.
     */
    enum class AlertVariant {
        OUTSIDE_OPENING_HOURS,
        OUTSIDE_SEASON,
        OUTSIDE_SYSTEM_BOUNDS,
        USER_ACCOUNT_SUSPENDED,
        USER_HAS_MISSING_SUBSCRIPTION,
        USER_HAS_TO_ADD_PAYMENT_METHOD,
        USER_HAS_EXPIRED_PAYMENT_METHOD,
        USER_HAS_UNPAID_ORDERS,
        USER_HAS_UNPAID_INVOICES,
    }

    lateinit var alertIcon: ImageView

    lateinit var message: TextView

    lateinit var ctaButton: Button

    override fun onFinishInflate() {
        super.onFinishInflate()
        alertIcon = binding.topBannerAlertIcon
        message = binding.topBannerMessage
        ctaButton = binding.topBannerCtaBtn
    }

    fun hide() {
        // GONE rather than INVISIBLE, so the banner takes no space while hidden.
        this.visibility = View.GONE
    }

    fun showVariant(variantToShow: AlertVariant) {
        visibility = View.VISIBLE
        // Every call hides the call-to-action button, and nothing in showVariant shows it again,
        // so a caller that wants it must make it visible afterwards.
        ctaButton.visibility = View.GONE
        alertIcon.visibility = View.VISIBLE

        when (variantToShow) {
            AlertVariant.USER_HAS_EXPIRED_PAYMENT_METHOD -> {
                message.setText(R.string.unlock_message_payment_card_expired)
            }
            AlertVariant.USER_HAS_UNPAID_ORDERS -> {
                message.setText(R.string.unpaid_orders_warning)
            }
            AlertVariant.USER_HAS_UNPAID_INVOICES -> {
                message.setText(R.string.unpaid_invoices_warning)
            }
            AlertVariant.USER_ACCOUNT_SUSPENDED -> {
                message.setText(R.string.profile_penalties_blocked_title)
            }
            AlertVariant.USER_HAS_MISSING_SUBSCRIPTION -> {
                // A null translation becomes an empty message rather than leaving the previous
                // text.
                val text = Gestalt.current()
                        .form(context, Gestalt.TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE)
                        ?: ""

                message.text = text
            }
            AlertVariant.USER_HAS_TO_ADD_PAYMENT_METHOD -> {
                val text = Gestalt.current()
                        .form(context, Gestalt.TranslationId.NEED_ADD_CARD_TO_RIDE)
                        ?: ""

                message.text = text
            }
            AlertVariant.OUTSIDE_SYSTEM_BOUNDS -> {
                val cityName = DataModelStore.getInstance().cityName
                // The store's city name fills the placeholder in the string resource.
                message.text = context.getString(R.string.youre_not_in_town, cityName)
            }
            AlertVariant.OUTSIDE_SEASON -> {
                message.setText(R.string.season_not_started_card_message)
            }
            AlertVariant.OUTSIDE_OPENING_HOURS -> {
                // A closed reason that is null or blank, such as "  ", falls back to the formatted
                // opening hours; any other reason is shown as it stands. The fallback passes the
                // device's default time zone id and OpeningHoursHolder.statusText to
                // DateFormatter.
                val outsideOpeningHoursMessage = OpeningHoursHolder.closedReason
                        ?.takeIf { it.isNotBlank() }
                        ?: context.getString(
                                R.string.opening_hours,
                                DateFormatter.formatWorkingHours(
                                        hours = OpeningHoursHolder.workingHours,
                                        currentTimeZoneId = TimeZone.getDefault().id,
                                        systemTimeZoneId = OpeningHoursHolder.statusText
                                )
                        )

                message.text = outsideOpeningHoursMessage
                // Logs the chosen text at debug level through Timber.
                timber.log.Timber.d("Alert: OutsideOpeningHours - $outsideOpeningHoursMessage")
            }
        }
    }

    fun setButtonClickListener(clickListener: OnClickListener?) {
        // Passing null removes the button's listener.
        ctaButton.setOnClickListener(clickListener)
    }
}
