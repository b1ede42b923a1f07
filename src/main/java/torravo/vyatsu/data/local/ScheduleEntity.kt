/*
 * Row pairing a group and season with a week span and last sync time.
 */
package torravo.vyatsu.data.local

import torravo.vyatsu.domain.model.Season

data class ScheduleEntity(val id: Long = 0, val groupId: String, val season: Season, val weekStart: Long, val weekEnd: Long, val lastSyncedAt: Long)
