/*
 * Holds a group's periods and days. Lookups treat each period's start and end as inclusive.
 * periodOf returns the first matching period in list order, or null, and daysOf keeps days within
 * one period.
 */
package torravo.vyatsu.domain.model

import java.time.LocalDate

data class Schedule(
    val groupId: String,
    val periods: List<SchedulePeriod>,
    val days: List<Day>,
) {
    fun periodOf(date: LocalDate): SchedulePeriod? =
        periods.firstOrNull { date.isBefore(it.weekStart).not() && date.isAfter(it.weekEnd).not() }

    fun daysOf(period: SchedulePeriod): List<Day> =
        days.filter { it.date.isBefore(period.weekStart).not() && it.date.isAfter(period.weekEnd).not() }
}
