/*
 * Refreshes cached department schedules for one date while holding the repository's lock. It
 * fetches the department list and picks the departments that are stale, or every department when
 * forced. It then syncs them with bounded parallelism and emits Result progress to the collector,
 * then calls finishSync.
 */
package unnamed

import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class CacheRefreshCoroutine(
    val teacherScheduleRepository: TeacherScheduleRepository,
    val force: Boolean,
    val date: LocalDate,
) : suspend (Collector) -> Unit {

    override suspend fun invoke(collector: Collector) {
        teacherScheduleRepository.lock.withLock {
            val list = withContext(Dispatchers.IO) { teacherScheduleRepository.fetchDepartments(date) }
            // An empty list emits an all-zero Result and returns before finishSync is ever called.
            if (list.isEmpty()) {
                collector.emit(Result(0, 0, 0))
                return@withLock
            }
            val now = System.currentTimeMillis()
            val toSync = mutableListOf<DepartmentRow>()

            val totalCount = list.size
            list.forEach { dept ->
                val lastSync = withContext(Dispatchers.IO) { teacherScheduleRepository.getLastSync(dept) }
                // A department is stale if it was never synced or its last sync is at least 12
                // hours (43,200,000 ms) old; one synced 11 hours ago is skipped unless forced.
                val isStale = lastSync == null || now - lastSync >= 12 * 60 * 60 * 1000

                if (force || isStale) {
                    toSync.add(dept)
                }
            }

            // Departments not needing sync count as done at once: 10 departments with 3 to sync
            // emit Result(10, 7, 0).
            collector.emit(Result(totalCount, totalCount - toSync.size, 0))

            // At most two departments are synced at the same time.
            val semaphore = Semaphore(2)
            // coroutineScope returns only after every async child finishes, so the awaits below do
            // not suspend and progress follows list order; a thrown sync exception cancels the
            // others and propagates.
            val results = coroutineScope {
                toSync.map { dept ->
                    async { semaphore.withPermit { teacherScheduleRepository.syncDepartment(dept) } }
                }
            }
            var success = totalCount - toSync.size
            var failed = 0
            for (result in results) {
                if (result.await()) {
                    success++
                } else {
                    failed++
                }
                collector.emit(Result(totalCount, success + failed, failed))
            }

            // This runs only after every chosen sync is counted, still under the lock.
            withContext(Dispatchers.IO) { teacherScheduleRepository.finishSync() }
        }
    }
}
