/*
 * Keeps the stored group list in step with the groups page. refresh downloads and parses the page
 * on the IO dispatcher, saves every group with one shared sync time, then replaces all stored week
 * periods. Readers get DAO rows mapped to domain Group values.
 */
package torravo.vyatsu.data.repository

import torravo.vyatsu.data.local.GroupDao
import torravo.vyatsu.data.local.GroupEntity
import torravo.vyatsu.data.local.GroupPeriodEntity
import torravo.vyatsu.data.remote.GroupsParser
import torravo.vyatsu.data.remote.VyatsuHttpClient
import torravo.vyatsu.data.remote.VyatsuUrls
import torravo.vyatsu.domain.ScheduleDates
import torravo.vyatsu.domain.model.Group
import torravo.vyatsu.domain.repository.GroupRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class GroupRepositoryImpl(
    private val groupDao: GroupDao,
) : GroupRepository {
    override fun observeGroups(): Flow<List<Group>> = groupDao.observeAll().map { list -> list.map { it.toDomain() } }

    override suspend fun getGroups(): List<Group> = groupDao.observeAll().first().map { it.toDomain() }

    override suspend fun getFaculties(): List<String> = groupDao.getFaculties()

    override suspend fun refreshIfStale(): Boolean {
        val lastSynced = groupDao.maxSyncedAt()
        // A null means nothing is synced yet. Example: 11 hours gives 39,600,000 < 43,200,000, so
        // no request is made.
        if (lastSynced != null && now() - lastSynced < STALE_WINDOW_MS) return true
        refresh()
        // Both paths return true; download or parse errors propagate as exceptions.
        return true
    }

    override suspend fun forceRefresh(): Boolean {
        refresh()
        return true
    }

    private suspend fun refresh() {
        val parsed =
            withContext(Dispatchers.IO) {
                VyatsuHttpClient
                    .openStream(VyatsuUrls.groupsPage)
                    .use { GroupsParser.parseStream(it) }
            }
        // One timestamp covers the whole batch, which maxSyncedAt then returns.
        val syncedAt = now()
        groupDao.insertAll(parsed.groups.map { GroupEntity(id = it.id, name = it.name, faculty = it.faculty, syncedAt = syncedAt) })
        // Groups absent from dateRanges add no periods; each (start, end) pair becomes one row.
        val periods =
            parsed.groups.flatMap { group ->
                parsed.dateRanges[group.id].orEmpty().flatMap { (season, ranges) ->
                    ranges.map { (start, end) ->
                        GroupPeriodEntity(
                            groupId = group.id,
                            season = season,
                            weekStart = ScheduleDates.asDate(start).toEpochDay(),
                            weekEnd = ScheduleDates.asDate(end).toEpochDay(),
                        )
                    }
                }
            }
        // Clearing first drops periods of groups missing from this download.
        groupDao.deleteAllPeriods()
        groupDao.insertPeriods(periods)
    }

    private fun now(): Long = System.currentTimeMillis()

    private fun GroupEntity.toDomain(): Group = Group(id = id, name = name, faculty = faculty)

    companion object {
        // 12 × 3600 × 1000 = 43,200,000 ms.
        private const val STALE_WINDOW_MS = 12L * 60L * 60L * 1000L
    }
}
