/*
 * Describes one period by inclusive start and end dates plus its season.
 */
package torravo.vyatsu.domain.model

import java.time.LocalDate

data class SchedulePeriod(
    val weekStart: LocalDate,
    val weekEnd: LocalDate,
    val season: Season,
)
