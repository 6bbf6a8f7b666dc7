/*
 * Pairs an optional start date with an optional end date.
 */
package no.talrebex.bysykkel.model

import java.util.Date

data class WorkingHours(val startDate: Date?, val endDate: Date?)
