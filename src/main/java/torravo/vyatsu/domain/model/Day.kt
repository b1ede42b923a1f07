package torravo.vyatsu.domain.model

import java.time.LocalDate

/**
 * One dated day of a schedule with its time slots in parsed order.
 */
data class Day(
    val date: LocalDate,
    val intervals: List<TimeSlot>,
)
