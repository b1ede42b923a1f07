package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.LessonType

class Converters {
  /**
   * Stores the constant's name, e.g. "LECTURE", not its label.
   */
  fun lessonTypeToString(type: LessonType): String = type.name

  /**
   * Text that names no LessonType constant maps to OTHER, as in LessonDto, so one bad row does not
   * fail the whole query.
   */
  fun stringToLessonType(value: String): LessonType =
    runCatching { LessonType.valueOf(value) }.getOrDefault(LessonType.OTHER)
}
