package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.Day
import com.squareup.moshi.JsonClass
import java.time.LocalDate

@JsonClass(generateAdapter = true)
internal data class DayDto(
  val date: String,
  val slots: List<SlotDto> = emptyList(),
) {
  /**
   * LocalDate.parse throws on malformed text, which ScheduleCodec.fromJson turns into an empty
   * schedule.
   */
  fun toDomain(): Day = Day(
    date = LocalDate.parse(date),
    intervals = slots.map(SlotDto::toDomain),
  )

  companion object {
    // LocalDate.toString gives the ISO form, e.g. "2025-09-01", which parse accepts back.
    fun fromDomain(d: Day): DayDto = DayDto(
      date = d.date.toString(),
      slots = d.intervals.map(SlotDto::fromDomain),
    )
  }
}
