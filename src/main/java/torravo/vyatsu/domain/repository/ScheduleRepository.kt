/*
 * Contract for one group's schedule: a Flow of a nullable schedule, a one-shot read, a staleness
 * check, a sync that returns the schedule or null, and clearing of all data or of one period.
 */
package torravo.vyatsu.domain.repository

import torravo.vyatsu.domain.model.Schedule
import torravo.vyatsu.domain.model.SchedulePeriod
import kotlinx.coroutines.flow.Flow

interface ScheduleRepository {
    fun observeSchedule(groupId: String): Flow<Schedule?>
    suspend fun getSchedule(groupId: String): Schedule?
    suspend fun isStale(groupId: String): Boolean
    suspend fun sync(groupId: String): Schedule?
    suspend fun clearAll(groupId: String)
    suspend fun clearPeriod(groupId: String, period: SchedulePeriod)
}
