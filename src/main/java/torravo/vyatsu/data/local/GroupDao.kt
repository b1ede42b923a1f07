package torravo.vyatsu.data.local

import kotlinx.coroutines.flow.Flow

interface GroupDao {
  /**
   * Sorted by faculty, then name.
   */
  fun observeAll(): Flow<List<GroupEntity>>

  /**
   * Each faculty once, in order.
   */
  suspend fun getFaculties(): List<String>

  /**
   * Null when no group is stored.
   */
  suspend fun maxSyncedAt(): Long?

  /**
   * An upsert: a new id is inserted, an existing one is updated in place. The row is never deleted
   * and re-inserted, so its periods and schedules are not cascaded away.
   */
  suspend fun insertAll(groups: List<GroupEntity>)

  suspend fun deleteAllPeriods()

  suspend fun insertPeriods(periods: List<GroupPeriodEntity>)

  suspend fun getById(id: String): GroupEntity?

  /**
   * Periods of the group that end on or after todayEpoch (an epoch day), sorted by weekStart.
   */
  suspend fun getCurrentAndFuturePeriods(groupId: String, todayEpoch: Long): List<GroupPeriodEntity>
}
