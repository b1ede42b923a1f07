/*
 * Converts between calendar dates in Moscow time and the schedule's grid of two weeks by six days,
 * and picks the season by month. Date strings are parsed as day, month and four-digit year with no
 * separators.
 */
package torravo.vyatsu.domain

import torravo.vyatsu.domain.model.Season

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/** Преобразования между датами и индексами недели/дня расписания. */
object ScheduleDates {
    private val zone = ZoneId.of("Europe/Moscow")
    private val format = DateTimeFormatter.ofPattern("ddMMyyyy")

    fun moscowToday(): LocalDate = LocalDate.now(zone)

    fun asDate(dateStr: String): LocalDate = LocalDate.parse(dateStr, format)

    /**
     * Первый день расписания -> (индекс недели 0..1, индекс дня 0..5).
     * Воскресенье сдвигается на понедельник.
     */
    fun dayIndexes(firstDate: String, today: LocalDate = moscowToday()): Pair<Int, Int> {
        val monday = asDate(firstDate).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val days = ChronoUnit.DAYS.between(monday, today)
        // floorDiv and floorMod keep both indexes non-negative when today falls before that
        // Monday: one day earlier gives days -1, week 1, day 6.
        var week = Math.floorMod(Math.floorDiv(days, 7L), 2L).toInt()
        var day = Math.floorMod(days, 7).toInt()
        // Sunday rolls to the next Monday. Example: 13 days after the Monday gives week 1, day 6,
        // which becomes week 0, day 0.
        if (day == 6) {
            day = 0
            week = (week + 1) % 2
        }
        return week to day
    }

    fun dateByIndexes(firstDate: String, week: Int, day: Int): LocalDate =
        asDate(firstDate).plusDays((week * 7 + day).toLong())

    /**
     * August through December count as autumn, and every other month counts as spring.
     */
    fun currentSeason(today: LocalDate = moscowToday()): Season =
        if (today.monthValue in 8..12) Season.AUTUMN else Season.SPRING
}
