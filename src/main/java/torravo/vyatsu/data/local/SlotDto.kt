/*
 * Maps a time slot between stored JSON, with the times as strings, and the domain TimeSlot.
 */
package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.TimeSlot
import com.squareup.moshi.JsonClass
import java.time.LocalTime

@JsonClass(generateAdapter = true)
internal data class SlotDto(
  val start: String,
  val end: String,
  val lessons: List<LessonDto> = emptyList(),
) {
  /**
   * LocalTime.parse throws on a malformed time, and ScheduleCodec turns that into an empty
   * schedule.
   */
  fun toDomain(): TimeSlot = TimeSlot(
    start = LocalTime.parse(start),
    end = LocalTime.parse(end),
    lessons = lessons.map(LessonDto::toDomain),
  )

  companion object {
    // LocalTime.toString gives ISO text such as 08:20, which parse reads back.
    fun fromDomain(s: TimeSlot): SlotDto = SlotDto(
      start = s.start.toString(),
      end = s.end.toString(),
      lessons = s.lessons.map(LessonDto::fromDomain),
    )
  }
}
