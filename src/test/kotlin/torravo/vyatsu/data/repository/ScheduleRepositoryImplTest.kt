package torravo.vyatsu.data.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.site.SiteStub
import torravo.vyatsu.data.local.AppDatabase
import torravo.vyatsu.data.local.GroupEntity
import torravo.vyatsu.data.local.GroupPeriodEntity
import torravo.vyatsu.data.local.ScheduleEntity
import torravo.vyatsu.domain.ScheduleDates
import torravo.vyatsu.domain.model.Season
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScheduleRepositoryImplTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val scheduleDao = db.scheduleDao()
    private val groupDao = db.groupDao()
    private val repository = ScheduleRepositoryImpl(scheduleDao, groupDao)
    private val today = ScheduleDates.moscowToday().toEpochDay()
    private val current = today - 3 to today + 9
    private val future = today + 14 to today + 26
    private lateinit var timetable: File
    private lateinit var site: SiteStub

    @Before
    fun start() = runBlocking {
        // The site draws its PDFs from this copy, read again on each request.
        timetable = File("stubs/site/timetable.txt").copyTo(tmp.root.resolve("timetable.txt"))
        site = SiteStub(timetable)
        System.setProperty("vyatsu.site", site.start())
        groupDao.insertAll(listOf(GroupEntity("1301", "ИВТб-1301-01-00", "ФАВТ", System.currentTimeMillis())))
        groupDao.insertPeriods(listOf(current, future).map { (start, end) ->
            GroupPeriodEntity(groupId = "1301", season = Season.AUTUMN, weekStart = start, weekEnd = end)
        })
    }

    @After
    fun stop() {
        site.stop()
        System.clearProperty("vyatsu.site")
        db.close()
    }

    private suspend fun subjects(period: Pair<Long, Long>) = repository.getSchedule("1301")!!.days
        .filter { it.date.toEpochDay() in period.first..period.second }
        .flatMap { day -> day.intervals.flatMap { slot -> slot.lessons.mapNotNull { it.subject } } }.toSet()

    /**
     * The current period is downloaded again on each sync and its days are replaced under the same
     * schedule row, whose sync time is renewed; a future period synced within 12 hours is not; a failed download keeps what was stored.
     */
    @Test
    fun syncRefetchesOnlyTheCurrentPeriodAndKeepsDataOnFailure() = runBlocking {
        repository.sync("1301")
        val rows = scheduleDao.getSchedules("1301")
        val dayCount = scheduleDao.getDaysForGroup("1301").size
        assertEquals(listOf(future.first, current.first), rows.map { it.weekStart })
        assertTrue("Математический анализ" in subjects(current) && "Математический анализ" in subjects(future))

        timetable.writeText(timetable.readText().replace("Математический анализ", "Теория вероятностей"))
        repository.sync("1301")

        // The future period is skipped; the current one keeps its row and gets a new sync time.
        val again = scheduleDao.getSchedules("1301")
        assertEquals(listOf(rows[0], rows[1].copy(lastSyncedAt = again[1].lastSyncedAt)), again)
        assertTrue(again[1].lastSyncedAt > rows[1].lastSyncedAt)
        assertEquals(dayCount, scheduleDao.getDaysForGroup("1301").size)
        assertTrue("Теория вероятностей" in subjects(current) && "Математический анализ" !in subjects(current))
        assertTrue("Математический анализ" in subjects(future) && "Теория вероятностей" !in subjects(future))

        val stored = repository.getSchedule("1301")
        site.stop()
        assertEquals(stored, repository.sync("1301"))
    }

    @Test
    fun syncKeepsTheNewest24Periods() = runBlocking {
        val old = (1..24).map { today - 14L * it }
        old.forEach { scheduleDao.insertSchedule(ScheduleEntity(groupId = "1301", season = Season.AUTUMN, weekStart = it, weekEnd = it + 12, lastSyncedAt = 1L)) }

        repository.sync("1301")

        assertEquals(listOf(future.first, current.first) + old.dropLast(2), scheduleDao.getSchedules("1301").map { it.weekStart })
    }

    /** Stale: nothing stored, or the latest period was synced more than 12 hours ago; a sync renews it. */
    @Test
    fun isStaleFollowsTheLatestPeriodsSyncTime() = runBlocking {
        assertTrue(repository.isStale("1301"))

        val now = System.currentTimeMillis()
        scheduleDao.insertSchedule(ScheduleEntity(groupId = "1301", season = Season.AUTUMN, weekStart = today, weekEnd = today + 12, lastSyncedAt = now - 11 * 3_600_000L))
        assertFalse(repository.isStale("1301"))

        scheduleDao.insertSchedule(ScheduleEntity(groupId = "1301", season = Season.AUTUMN, weekStart = today + 14, weekEnd = today + 26, lastSyncedAt = now - 13 * 3_600_000L))
        assertTrue(repository.isStale("1301"))

        // The latest period is the group's future one: downloaded again, it counts as just synced.
        repository.sync("1301")
        assertFalse(repository.isStale("1301"))
    }
}
