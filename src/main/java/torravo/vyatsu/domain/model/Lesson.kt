/*
 * Keeps a lesson's raw text with optional parsed parts; type defaults to OTHER and the others to
 * null.
 */
package torravo.vyatsu.domain.model

data class Lesson(
    val raw: String,
    val room: String? = null,
    val group: String? = null,
    val subgroup: String? = null,
    val subject: String? = null,
    val type: LessonType = LessonType.OTHER,
    val teacher: String? = null,
)
