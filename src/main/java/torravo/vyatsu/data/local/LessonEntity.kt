package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.LessonType

/**
 * date is an epoch day; start and end are minutes of the day. The id defaults to 0, so callers may
 * leave it out.
 */
data class LessonEntity(
  val id: Long = 0,
  val dayId: Long,
  val date: Long,
  val slotIndex: Int,
  val start: Int,
  val end: Int,
  val lessonIndex: Int,
  val raw: String,
  val room: String?,
  val groupName: String?,
  val subgroup: String?,
  val subject: String?,
  val type: LessonType,
  val teacher: String?,
)
