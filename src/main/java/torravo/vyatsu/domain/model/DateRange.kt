/*
 * Pairs two strings named first and second as one value.
 */
package torravo.vyatsu.domain.model

data class DateRange(val first: String, val second: String)
