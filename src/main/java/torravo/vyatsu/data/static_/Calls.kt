/*
 * Lists seven start and end time pairs as "H:MM" strings, ordered from earliest to latest.
 */
package torravo.vyatsu.data.static_

val CALLS: List<CallTime> = listOf(
    CallTime("8:20", "9:50"),
    CallTime("10:00", "11:30"),
    CallTime("11:45", "13:15"),
    CallTime("14:00", "15:30"),
    CallTime("15:45", "17:15"),
    CallTime("17:20", "18:50"),
    CallTime("18:55", "20:25"),
)
