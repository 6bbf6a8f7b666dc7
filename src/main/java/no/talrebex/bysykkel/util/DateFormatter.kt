package no.talrebex.bysykkel.util

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import no.talrebex.bysykkel.model.WorkingHours
import no.talrebex.bysykkel.skrova.production.R

/** Methods for formatting and working with times and dates. */
object DateFormatter {
	/** Format used for easily comparing days. */
	private val isoDateFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)

	/** Get a locale specific date format of date only. */
	val mediumDateFormat: DateFormat
			/**
			 * A new instance is built on every read, which picks up locale changes and avoids
			 * sharing a non-thread-safe DateFormat.
			 */
			inline get() = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())

	/** Get a locale specific date format of date and time. */
	val dateTimeFormat: DateFormat
			inline get() = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())

	/** Convert [value] to the specified [toUnit] based on [fromUnit]. */
	fun convertTimeUnit(value: Long, fromUnit: Int, toUnit: Int): Long {
		// The value is normalized to seconds first; a unit not listed, such as SECOND, is taken as
		// seconds. Integer division truncates, e.g. 90 minutes to hours gives 1.
		var presult = value

		when (fromUnit) {
			Calendar.DAY_OF_MONTH -> presult *= 86400
			Calendar.HOUR -> presult *= 3600
			Calendar.MINUTE -> presult *= 60
		}

		when (toUnit) {
			Calendar.DAY_OF_MONTH -> presult /= 86400
			Calendar.HOUR -> presult /= 3600
			Calendar.MINUTE -> presult /= 60
		}

		return presult
	}

	/** Format a given date to month/year only. */
	fun formatMonthYear(date: Date?): String {
		if (date == null) return "--/--"
		return SimpleDateFormat("MM/yy", Locale.getDefault()).format(date)
	}

	/** Describe a given time with the capitalized weekday and the part of the day. */
	fun describeTimeOfDay(context: Context, date: Date?): String {
		if (date == null) return ""
		val calendar = Calendar.getInstance()
		calendar.time = date
		val dayName = SimpleDateFormat("EEEE", Locale.getDefault()).format(date)
				.let { it.substring(0, 1).uppercase(Locale.ROOT) + it.substring(1) }
		// Hours 23 through 5 fall through to the night string.
		val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
		return when {
			hourOfDay in 6..9 -> context.getString(R.string.time_of_day_early_morning, dayName)
			hourOfDay in 10..11 -> context.getString(R.string.time_of_day_morning, dayName)
			hourOfDay == 12 -> context.getString(R.string.time_of_day_noon, dayName)
			hourOfDay in 13..17 -> context.getString(R.string.time_of_day_afternoon, dayName)
			hourOfDay in 18..20 -> context.getString(R.string.time_of_day_early_evening, dayName)
			hourOfDay in 21..22 -> context.getString(R.string.time_of_day_evening, dayName)
			else -> context.getString(R.string.time_of_day_night, dayName)
		}
	}

	/** Converts the given time interval in seconds to a localized string of hours and minutes, or
	 * the "dense" variant of it. */
	fun formatDuration(context: Context, value: Long, dense: Boolean): String {
		// Seconds are narrowed to Int before dividing, and leftover seconds are dropped: 3725 s
		// gives 62 min, then 1 h 2 min.
		val valueMinutes = value.toInt() / 60
		val hours = valueMinutes / 60
		val minutes = valueMinutes - (hours * 60)
		var minutesMessage = if (dense) {
			context.resources.getString(R.string.x_minutes_dense, minutes.toString())
		} else {
			context.resources.getQuantityString(R.plurals.x_minutes, minutes, minutes.toString())
		}
		var hourString = if (dense) {
			context.resources.getString(R.string.x_hours_dense, hours.toString())
		} else {
			context.resources.getQuantityString(R.plurals.x_hours, hours, hours.toString())
		}

		// Under one minute shows the "less than a minute" text, and whole hours show no minute
		// part, e.g. 7200 s gives only the hours string.
		if (hours == 0) {
			if (minutes == 0) {
				minutesMessage = if (dense) {
					context.getString(R.string.less_than_minute_dense)
				} else {
					context.getString(R.string.less_than_minute)
				}
			}
			hourString = minutesMessage
		} else if (minutes != 0) {
			hourString = if (dense) {
				"$hourString $minutesMessage"
			} else {
				"$hourString ${context.getString(R.string.and)} $minutesMessage"
			}
		}

		return hourString
	}

	/** Get the given working hours on the format "HH:mm - HH:mm", followed by the time zone when it
	 * differs from the current one. */
	fun formatWorkingHours(hours: WorkingHours?, currentTimeZoneId: String, systemTimeZoneId: String): String {
		if (hours == null) return "-"
		val format = SimpleDateFormat("HH:mm", Locale.getDefault())
		// The times are shown in the system zone when one is given, otherwise in the current zone,
		// and the suffix appears only when the two differ.
		format.timeZone = TimeZone.getTimeZone(if (systemTimeZoneId.isNotEmpty()) systemTimeZoneId else currentTimeZoneId)
		val start = hours.startDate?.let { format.format(it) } ?: "?"
		val end = hours.endDate?.let { format.format(it) } ?: "?"
		val timeZoneId = if (currentTimeZoneId != systemTimeZoneId && systemTimeZoneId.isNotEmpty()) " ($systemTimeZoneId)" else ""
		return "$start - $end$timeZoneId"
	}

	/** Check if the two given dates are equal when only comparing year, month and day. */
	fun isSameDay(date1: Date?, date2: Date?): Boolean {
		if (date1 == null || date2 == null) {
			return false
		}
		// Uses one shared SimpleDateFormat, which is not thread-safe, so concurrent calls can
		// corrupt each other. Days are compared in the default time zone.
		return isoDateFormat.format(date1) == isoDateFormat.format(date2)
	}

	/** Check if the given [time] is within the given [hours] interval. */
	fun isWithinHours(time: Date, hours: WorkingHours?): Boolean {
		// A missing interval or a missing bound counts as open, and both ends are inclusive.
		return (hours?.startDate?.let { !time.before(it) } ?: true)
				&& (hours?.endDate?.let { !time.after(it) } ?: true)
	}

	/** Add the given amount of minutes to the given date. */
	fun addMinutes(startTime: Date?, minutes: Int): Date {
		// A null start is rejected with IllegalArgumentException rather than treated as now.
		if (startTime == null)
			throw IllegalArgumentException("null startTime")

		val cal: Calendar = Calendar.getInstance()
		cal.timeInMillis = startTime.time
		cal.add(Calendar.MINUTE, minutes)
		return cal.time
	}

	/** Get a new date where the given amount of minutes have been added to the current
	 * time. */
	fun minutesFromNow(minutes: Int): Date {
		return addMinutes(Date(), minutes)
	}

	/** Get a new date where the given amount of minutes have been subtracted from the current
	 * time. */
	fun minutesAgo(minutes: Int): Date {
		val cal: Calendar = Calendar.getInstance()
		cal.timeInMillis = Date().time
		cal.add(Calendar.MINUTE, -minutes)
		return cal.time
	}

	/** Get a new date where the given amount of months have been added to the current time. */
	fun monthsFromNow(months: Int): Date {
		val cal: Calendar = Calendar.getInstance()
		// Calendar clamps the day of month, e.g. Jan 31 plus one month gives the last day of
		// February.
		cal.add(Calendar.MONTH, months)
		return cal.time
	}
}
