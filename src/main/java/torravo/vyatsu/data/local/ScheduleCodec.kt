/*
 * Converts a list of domain Day objects to and from a JSON array of DayDto.
 */
package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.Day
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

internal class ScheduleCodec(moshi: Moshi) {
  private val type: Type = Types.newParameterizedType(List::class.java, DayDto::class.java)
  private val adapter = moshi.adapter<List<DayDto>>(type)

  fun toJson(days: List<Day>): String = adapter.toJson(days.map(DayDto::fromDomain))

  /**
   * Any failure, such as malformed JSON or a bad slot time, yields an empty list, as does a JSON
   * null.
   */
  fun fromJson(json: String): List<Day> =
    runCatching { adapter.fromJson(json).orEmpty().map(DayDto::toDomain) }
      .getOrDefault(emptyList())
}
