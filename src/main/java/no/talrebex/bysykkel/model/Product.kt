/*
 * Models a purchasable product built from the remote ProductFields fragment and passed between
 * Android components as a Parcelable. The factory sorts the remote duration method into an
 * ABSOLUTE, RELATIVE or null product type and sets a minute duration to match. The derived
 * properties read those fields to decide full-season status and renewability. writeToParcel and
 * CREATOR must handle the fields in exactly the same order. mock and stub return fixed instances.
 */
package no.talrebex.bysykkel.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import java.util.Date
import java.util.Locale
import timber.log.Timber
import no.talrebex.bysykkel.AvailableProductsQuery
import no.talrebex.bysykkel.fragments.ProductFields
import no.talrebex.bysykkel.util.DateFormatter

data class Product(
    val id: String,
    val name: String,
    val price: Double,
    val description: String?,
    val productType: ProductType?,
    val validFrom: Date?,
    val validTo: Date?,
    val isPurchasable: Boolean,
    private val durationInMinutes: Long,
    val renewOptMethod: ProductRenewalOptMethod,
    val partners: List<Partner>?
) : Parcelable {

    /**
     * Integer division drops partial hours, so 90 minutes gives 1 and 59 gives 0.
     */
    val durationInHours get() = (durationInMinutes / 60).toInt()

    /**
     * Uses the device's default locale, so the result can differ between devices.
     */
    val nameLowerCase get() = name.lowercase(Locale.getDefault())

    /**
     * Clearing the time of day makes two calendars compare by date alone.
     */
    private fun resetCalendarHourMinuteSecond(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    /**
     * The target is 31 December of the current year, so a validTo of 31 December in any other year
     * returns false. Both calendars come from Calendar.getInstance, so they share zone settings
     * and equals compares only their cleared times. The caller must make sure validTo is not null.
     */
    private fun validToLastDayOfYear(): Boolean {
        val lastDayOfYearCal = Calendar.getInstance()
        lastDayOfYearCal[Calendar.MONTH] = Calendar.DECEMBER
        lastDayOfYearCal[Calendar.DAY_OF_MONTH] = 31
        resetCalendarHourMinuteSecond(lastDayOfYearCal)
        val validToCal = Calendar.getInstance()
        validToCal.time = validTo!!.clone() as Date
        resetCalendarHourMinuteSecond(validToCal)
        return validToCal == lastDayOfYearCal
    }

    /**
     * Evaluated left to right: a span of more than 364 whole days (integer division) wins first. A
     * null validFrom counts as 0, so a product with only validTo set also passes this test. If
     * validTo is null the last-day check is skipped, so the span test alone decides the
     * result.
     */
    val isFullSeason: Boolean
        get() = if (productType == ProductType.RELATIVE) {
            // RELATIVE products are never full-season, whatever their dates.
            false
        } else ((validTo?.time ?: 0) - (validFrom?.time ?: 0)) / MILLISECONDS_IN_DAY > 364 ||
                // Otherwise check whether it ends on the last day of the year
                (validTo != null && validToLastDayOfYear())

    /**
     * Only IN, OUT and FORCED count as renewable; any other method, such as DISABLED in stub,
     * gives false.
     */
    val isRenewable: Boolean
        get() = when (renewOptMethod) {
            ProductRenewalOptMethod.IN, ProductRenewalOptMethod.OUT, ProductRenewalOptMethod.FORCED -> true
            else -> false
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable productType and partners are written after a 0 or 1 flag, so the reader knows
     * whether a value follows.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeDouble(price)
        out.writeString(description)
        if (productType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(productType.name)
        }
        out.writeSerializable(validFrom)
        out.writeSerializable(validTo)
        out.writeInt(if (isPurchasable) 1 else 0)
        out.writeLong(durationInMinutes)
        out.writeString(renewOptMethod.name)
        if (partners == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(partners.size)
            for (partner in partners) {
                // Each partner writes itself inline after the size, and CREATOR reads them back
                // with Partner.CREATOR.
                partner.writeToParcel(out, flags)
            }
        }
    }

    companion object {

        /**
         * 24 × 60 × 60 × 1000 milliseconds.
         */
        private const val MILLISECONDS_IN_DAY: Long = 86400000
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            // Reads the values in the order writeToParcel wrote them. Enums come back by name
            // through valueOf.
            override fun createFromParcel(`in`: Parcel): Product {

                return Product(
                    id = `in`.readString()!!,
                    name = `in`.readString()!!,
                    price = `in`.readDouble(),
                    description = `in`.readString(),
                    productType = if (`in`.readInt() == 0) {
                        null
                    } else {
                        ProductType.valueOf(`in`.readString()!!)
                    },
                    validFrom = `in`.readSerializable() as Date?,
                    validTo = `in`.readSerializable() as Date?,
                    isPurchasable = `in`.readInt() != 0,
                    durationInMinutes = `in`.readLong(),
                    renewOptMethod = ProductRenewalOptMethod.valueOf(`in`.readString()!!),
                    partners = if (`in`.readInt() == 0) {
                        null
                    } else {
                        // This size was written before the partners, so exactly that many Partner
                        // records are read.
                        val size = `in`.readInt()
                        val productList = ArrayList<Partner>(size)
                        repeat(size) {
                            productList.add(Partner.CREATOR.createFromParcel(`in`))
                        }
                        productList
                    }
                )
            }

            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }

        private const val DURATION_IN_MINUTES_DEFAULT: Long = 0
        @JvmStatic
        fun getDefault(products: List<Product>?): Product? {
            return if (products != null && products.isNotEmpty()) products[0] else null
        }

        /**
         * Maps each remote product through its productFields fragment and keeps the list order.
         */
        fun from(remoteProducts: List<AvailableProductsQuery.Product>): List<Product> {
            return remoteProducts.map { from(it.fragments.productFields) }
        }

        /**
         * Returns a fixed ABSOLUTE sample with one partner. Both dates are set from
         * minutesAgo(99999).
         */
        fun mock(): Product {
            val dateFormatter = DateFormatter
            return Product(
                id = "3",
                name = "Et år (mock)",
                price = 10000.00,
                description = "Et år med bysykkel (mock)",
                productType = ProductType.ABSOLUTE,
                validFrom = dateFormatter.minutesAgo(99999),
                validTo = dateFormatter.minutesAgo(99999),
                isPurchasable = true,
                durationInMinutes = 0,
                renewOptMethod = ProductRenewalOptMethod.DISABLED,
                partners = listOf(Partner(PartnerId.MILAN_ATM, "Milan ATM"))
            )
        }

        /**
         * Returns a placeholder with empty values. Because productType and both dates are null,
         * isFullSeason computes (0 − 0) / day = 0, skips the last-day check and gives false.
         * isRenewable is false because the method is DISABLED.
         */
        fun stub(): Product {
            return Product(
                id = "",
                name = "",
                price = 0.0,
                description = "",
                productType = null,
                validFrom = null,
                validTo = null,
                isPurchasable = false,
                durationInMinutes = 0,
                renewOptMethod = ProductRenewalOptMethod.DISABLED,
                partners = listOf()
            )
        }

        /**
         * A missing name, price or purchasable flag becomes "", 0.0 or false. description and the
         * dates pass through unchanged.
         */
        fun from(productFields: ProductFields): Product {
            val id = productFields.id
            val name = productFields.name ?: ""
            val price = productFields.price ?: 0.0
            val description = productFields.descriptionText
            val isPurchasable = productFields.purchasable ?: false
            val validFrom = productFields.validFrom
            val validTo = productFields.validTo
            val productType: ProductType?
            val durationInMinutes: Long
            // The method's text is lowercased with the default locale before it is compared with
            // "absolute" and "relative". Any other text falls into the else branch.
            val durationString = productFields.durationMethod.toString()
                .lowercase(Locale.getDefault())
            if (durationString == "absolute") {
                productType = ProductType.ABSOLUTE
                // ABSOLUTE products ignore durationMins and keep a duration of 0, because their
                // validity comes from the dates.
                durationInMinutes = DURATION_IN_MINUTES_DEFAULT
            } else if (durationString == "relative") {
                productType = ProductType.RELATIVE
                // For example, a RELATIVE product with durationMins 90 gets 90 minutes, so
                // durationInHours is 1. A null durationMins gives 0.
                durationInMinutes = productFields.durationMins?.toLong()
                    ?: DURATION_IN_MINUTES_DEFAULT
            } else {
                Timber.e("Got a product without duration, setting it to 0")
                // A product of unknown type keeps a null productType. isFullSeason then relies
                // only on its dates.
                productType = null
                durationInMinutes = DURATION_IN_MINUTES_DEFAULT
            }
            val renewOptMethod = ProductRenewalOptMethod.from(productFields.renewOptMethod)
            // partners stays null when the remote list is null. Otherwise each entry is converted
            // through its partnerFields fragment.
            val partners = productFields.partners?.map { Partner.from(it.fragments.partnerFields) }
            return Product(
                id = id,
                name = name,
                price = price,
                description = description,
                productType = productType,
                validFrom = validFrom,
                validTo = validTo,
                isPurchasable = isPurchasable,
                durationInMinutes = durationInMinutes,
                renewOptMethod = renewOptMethod,
                partners = partners
            )
        }
    }
}
