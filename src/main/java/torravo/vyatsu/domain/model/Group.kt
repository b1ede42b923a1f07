/*
 * Value type holding a group's id, name and faculty as strings.
 */
package torravo.vyatsu.domain.model

data class Group(val id: String, val name: String, val faculty: String)
