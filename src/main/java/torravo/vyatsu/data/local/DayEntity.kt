package torravo.vyatsu.data.local

/**
 * date is an epoch day. The id defaults to 0, so callers may leave it out.
 */
data class DayEntity(val id: Long = 0, val scheduleId: Long, val date: Long)
