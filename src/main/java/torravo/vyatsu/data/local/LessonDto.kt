/*
 * Maps a stored lesson between its JSON shape and the domain Lesson.
 */
package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.Lesson
import torravo.vyatsu.domain.model.LessonType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class LessonDto(
  val raw: String = "",
  val room: String? = null,
  val group: String? = null,
  val subgroup: String? = null,
  val subject: String? = null,
  val type: String = "",
  val teacher: String? = null,
) {
  /**
   * Blank optional strings become null, and a type name that LessonType.valueOf rejects falls back
   * to OTHER instead of failing the whole load.
   */
  fun toDomain(): Lesson = Lesson(
    raw = raw,
    room = room?.ifBlank { null },
    group = group?.ifBlank { null },
    subgroup = subgroup?.ifBlank { null },
    subject = subject?.ifBlank { null },
    type = runCatching { LessonType.valueOf(type) }.getOrDefault(LessonType.OTHER),
    teacher = teacher?.ifBlank { null },
  )

  companion object {
    fun fromDomain(l: Lesson): LessonDto = LessonDto(
      raw = l.raw,
      room = l.room,
      group = l.group,
      subgroup = l.subgroup,
      subject = l.subject,
      type = l.type.name,
      teacher = l.teacher,
    )
  }
}
