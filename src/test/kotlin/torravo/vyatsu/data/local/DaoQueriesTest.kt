/*
 * Checks the Room DAO queries against an in-memory AppDatabase: which group periods count as
 * current or future, how deleting schedules cascades to days and lessons, and that storing a group
 * again leaves its periods and schedules in place. Each test writes through groupDao and
 * scheduleDao, then reads back through them or by counting table rows with raw SQL.
 * scheduleWithLessons builds the fixture that the deletion and upsert tests share. Dates are
 * epoch-day numbers offset from one fixed value, so only their differences matter.
 */
package torravo.vyatsu.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import torravo.vyatsu.domain.model.LessonType
import torravo.vyatsu.domain.model.Season

@RunWith(RobolectricTestRunner::class)
class DaoQueriesTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with its own empty database.
     * allowMainThreadQueries lets the synchronous raw queries in count run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val groups = db.groupDao()
    private val schedules = db.scheduleDao()
    private val today = 20_000L // an epoch day

    @After
    fun close() = db.close()

    /**
     * Reads the single COUNT(*) cell. The table name is pasted into the SQL, and the callers below
     * pass only the fixed names schedules, days and lessons.
     */
    private fun count(table: String) = db.query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

    private fun group(id: String, name: String = id) = GroupEntity(id, name, "ФАВТ", syncedAt = 1L)

    /**
     * Inserts one schedule running from weekStart to weekStart + 12, two days (weekStart and the
     * day after) and one lesson on each day, then returns the generated schedule id. Each call
     * adds 2 rows to days and 2 to lessons.
     */
    private suspend fun scheduleWithLessons(groupId: String, weekStart: Long): Long {
        val id = schedules.insertSchedule(ScheduleEntity(groupId = groupId, season = Season.AUTUMN, weekStart = weekStart, weekEnd = weekStart + 12, lastSyncedAt = 1L))
        val dayIds = schedules.insertDays(listOf(DayEntity(scheduleId = id, date = weekStart), DayEntity(scheduleId = id, date = weekStart + 1)))
        schedules.insertLessons(dayIds.map { LessonEntity(dayId = it, date = weekStart, slotIndex = 0, start = 500, end = 590, lessonIndex = 0,
            raw = "Физика 1-234", room = "1-234", groupName = null, subgroup = null, subject = "Физика", type = LessonType.LECTURE, teacher = null) })
        return id
    }

    @Test
    fun currentAndFuturePeriodsIncludeOneEndingToday() = runBlocking {
        groups.insertAll(listOf(group("1301"), group("2202")))
        fun period(groupId: String, start: Long, end: Long) = GroupPeriodEntity(groupId = groupId, season = Season.AUTUMN, weekStart = start, weekEnd = end)
        groups.insertPeriods(listOf(
            period("1301", today + 14, today + 26), // future
            period("1301", today - 26, today - 14), // past
            period("1301", today - 13, today - 1), // ended yesterday
            period("1301", today - 12, today), // ends today
            period("2202", today, today + 12), // another group's
        ))

        val found = groups.getCurrentAndFuturePeriods("1301", today)

        // Three rows drop out: the past period, the one that ended yesterday and group 2202's. The
        // period ending exactly today stays, so the end bound is inclusive. The future period was
        // inserted first but comes back last, so the result is ordered by start.
        assertEquals(listOf(today - 12 to today, today + 14 to today + 26), found.map { it.weekStart to it.weekEnd })
    }

    /** Deleting a schedule removes its days and lessons (foreign keys cascade), and only its own. */
    @Test
    fun deletingSchedulesCascadesToDaysAndLessons() = runBlocking {
        groups.insertAll(listOf(group("1301")))
        scheduleWithLessons("1301", today)
        val kept = scheduleWithLessons("1301", today + 14)

        // This takes the season as its name string. Only the schedule at today goes, together with
        // its 2 days and 2 lessons, which leaves the other fixture's 2 and 2.
        schedules.deleteSchedule("1301", Season.AUTUMN.name, today)

        assertEquals(listOf(kept), schedules.getSchedules("1301").map { it.id })
        assertEquals(2, count("days"))
        assertEquals(2, count("lessons"))

        // The cascade empties days and lessons along with every schedule of the group.
        schedules.deleteAll("1301")

        assertEquals(listOf(0, 0, 0), listOf(count("schedules"), count("days"), count("lessons")))
    }

    /** Storing a group again (a new parse of the site) updates it in place and keeps its periods and schedules. */
    @Test
    fun groupUpsertKeepsPeriodsAndSchedules() = runBlocking {
        groups.insertAll(listOf(group("1301")))
        groups.insertPeriods(listOf(GroupPeriodEntity(groupId = "1301", season = Season.AUTUMN, weekStart = today, weekEnd = today + 12)))
        scheduleWithLessons("1301", today)

        // Same id, new name. The checks below need the changed name and also the surviving period,
        // schedule, 2 days and 2 lessons.
        groups.insertAll(listOf(group("1301", name = "ИВТб-1301-01-00")))

        assertEquals("ИВТб-1301-01-00", groups.getById("1301")?.name)
        assertEquals(1, groups.getCurrentAndFuturePeriods("1301", today).size)
        assertEquals(1, schedules.getSchedules("1301").size)
        assertEquals(listOf(2, 2), listOf(count("days"), count("lessons")))
    }
}
