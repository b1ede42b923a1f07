/*
 * Maps exact Russian lesson-type names to enum values, and each value carries its name as the
 * label. fromRaw trims the input and returns OTHER for anything unmatched.
 */
package torravo.vyatsu.domain.model

enum class LessonType(val label: String) {
    LECTURE("Лекция"),
    PRACTICE("Практическое занятие"),
    LABORATORY("Лабораторная работа"),
    OTHER("Занятие"),
    ;

    companion object {
        fun fromRaw(raw: String): LessonType = when (raw.trim()) {
            "Лекция" -> LECTURE
            "Практическое занятие" -> PRACTICE
            "Лабораторная работа" -> LABORATORY
            else -> OTHER
        }
    }
}
