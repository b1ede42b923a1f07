package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.Season

/**
 * One schedule period of a group. weekStart and weekEnd are epoch days, both inclusive. The id
 * defaults to 0, so callers may leave it out.
 */
data class GroupPeriodEntity(val id: Long = 0, val groupId: String, val season: Season, val weekStart: Long, val weekEnd: Long)
