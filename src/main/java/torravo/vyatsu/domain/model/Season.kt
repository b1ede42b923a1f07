/*
 * Names the two semesters and maps each to a fixed string key.
 */
package torravo.vyatsu.domain.model

enum class Season {
    AUTUMN, SPRING;

    val apiKey: String get() = when (this) {
        AUTUMN -> "1"
        SPRING -> "2"
    }
}
