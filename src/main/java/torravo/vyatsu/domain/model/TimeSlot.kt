/*
 * Groups the lessons that share one start and end time.
 */
package torravo.vyatsu.domain.model

import java.time.LocalTime

data class TimeSlot(
    val start: LocalTime,
    val end: LocalTime,
    val lessons: List<Lesson>
)
