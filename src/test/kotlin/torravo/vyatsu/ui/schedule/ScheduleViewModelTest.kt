package torravo.vyatsu.ui.schedule

import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import torravo.vyatsu.data.local.AppDatabase
import torravo.vyatsu.data.local.DayEntity
import torravo.vyatsu.data.local.GroupEntity
import torravo.vyatsu.data.local.ScheduleEntity
import torravo.vyatsu.data.repository.GroupRepositoryImpl
import torravo.vyatsu.data.repository.PreferencesRepositoryImpl
import torravo.vyatsu.data.repository.ScheduleRepositoryImpl
import torravo.vyatsu.domain.ScheduleDates
import torravo.vyatsu.domain.model.Season
import torravo.vyatsu.domain.repository.PreferencesRepository
import java.time.LocalDate
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** The view model over the real repositories and an in-memory database holding three stored periods. */
@RunWith(RobolectricTestRunner::class)
class ScheduleViewModelTest {
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher() // one thread, like the real Main
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val prefs = PreferencesRepositoryImpl(db.preferencesDao())
    private val schedules = ScheduleRepositoryImpl(db.scheduleDao(), db.groupDao())
    private val models = mutableListOf<ScheduleViewModel>()

    /** While set, each stored week waits for it, counted in [waiting]. */
    @Volatile private var gate: CompletableDeferred<Unit>? = null
    private val waiting = AtomicInteger()
    /** Choices being stored: each stores its week, then its day (every period here has days). */
    private val choicesBegun = AtomicInteger()
    private val choicesStored = AtomicInteger()
    private val gatedPrefs = object : PreferencesRepository by prefs {
        override suspend fun setSelectedWeekStart(weekStart: String) {
            choicesBegun.incrementAndGet()
            gate?.let { waiting.incrementAndGet(); it.await() }
            prefs.setSelectedWeekStart(weekStart)
        }

        override suspend fun setSelectedDayDate(date: String) {
            prefs.setSelectedDayDate(date)
            choicesStored.incrementAndGet()
        }
    }

    private val today = ScheduleDates.moscowToday()
    private val past = today.minusDays(20) to today.minusDays(8)
    private val current = today.minusDays(3) to today.plusDays(9)
    private val next = today.plusDays(14) to today.plusDays(26)

    @Before
    fun setUp() = runBlocking {
        Dispatchers.setMain(main)
        db.groupDao().insertAll(listOf(GroupEntity("1301", "ИВТб-1301-01-00", "ФАВТ", System.currentTimeMillis())))
        for ((start, end) in listOf(past, current, next)) {
            val id = db.scheduleDao().insertSchedule(ScheduleEntity(groupId = "1301", season = Season.AUTUMN,
                weekStart = start.toEpochDay(), weekEnd = end.toEpochDay(), lastSyncedAt = System.currentTimeMillis()))
            db.scheduleDao().insertDays((start.toEpochDay()..end.toEpochDay()).map { DayEntity(scheduleId = id, date = it) })
        }
        prefs.setSelectedGroup("1301")
    }

    @After
    fun tearDown() {
        runBlocking { closeModels() }
        Dispatchers.resetMain()
        main.close()
        db.close()
    }

    /** Stops the earlier view models, so that none of them stores a choice any more. */
    private suspend fun closeModels() = models.forEach { it.viewModelScope.coroutineContext.job.cancelAndJoin() }

    /** A new view model (as on a restart) with the given week and day stored, once it shows the schedule and has stored what it shows. */
    private fun open(week: LocalDate? = null, day: LocalDate? = null): ScheduleViewModel {
        runBlocking {
            closeModels()
            choicesBegun.set(choicesStored.get()) // a choice cut short by the closing is not awaited
            week?.let { prefs.setSelectedWeekStart(it.toString()) }
            day?.let { prefs.setSelectedDayDate(it.toString()) }
        }
        val stored = choicesStored.get()
        val vm = ScheduleViewModel(schedules, gatedPrefs, GroupRepositoryImpl(db.groupDao())).also { models += it }
        val state = awaitState(vm) { it.schedule != null }
        awaitChoicesStored(stored + 1)
        assertEquals(state.weekStart.toString() to state.dayDate.toString(), runBlocking { prefs.selectedWeekStart() to prefs.selectedDayDate() })
        return vm
    }

    private fun awaitState(vm: ScheduleViewModel, until: (ScheduleUiState) -> Boolean): ScheduleUiState =
        runBlocking { withTimeout(10_000) { vm.uiState.first(until) } }

    private fun awaitUntil(done: () -> Boolean) = runBlocking { withTimeout(10_000) { while (!done()) delay(10) } }

    private fun awaitWaiting(n: Int) = awaitUntil { waiting.get() >= n }

    /** Waits until at least [n] choices are stored and none is still being stored. */
    private fun awaitChoicesStored(n: Int) = awaitUntil { choicesStored.get() >= n && choicesStored.get() == choicesBegun.get() }

    private fun ScheduleUiState.choice() = weekStart to dayDate

    @Test
    fun keepsTheStoredWeekAndDayElseTodayElseTheFirst() {
        assertEquals(current.first to today, open().uiState.value.choice())
        assertEquals(next.first to next.first.plusDays(2), open(next.first, next.first.plusDays(2)).uiState.value.choice())
        // A stored day outside the stored week: that week's first day (today is not in it).
        assertEquals(next.first to next.first, open(next.first, today).uiState.value.choice())
        // A stored week the schedule doesn't have: today's period and day.
        assertEquals(current.first to today, open(today.plusDays(100), today.plusDays(101)).uiState.value.choice())

        // No period holds today: the first period and its first day.
        runBlocking { closeModels(); db.scheduleDao().deleteSchedule("1301", "AUTUMN", current.first.toEpochDay()) }
        assertEquals(past.first to past.first, open(today.plusDays(100)).uiState.value.choice())
    }

    @Test
    fun selectWeekPicksTodayOrTheWeeksFirstDay() {
        val vm = open(next.first, next.first.plusDays(3))

        vm.selectWeek(current.first)
        assertEquals(current.first to today, awaitState(vm) { it.weekStart == current.first }.choice())

        vm.selectWeek(next.first)
        assertEquals(next.first to next.first, awaitState(vm) { it.weekStart == next.first }.choice())
    }

    @Test
    fun clearSelectedPeriodThenClearAll() {
        val vm = open(next.first)

        vm.clearSelectedPeriod()
        val days = listOf(past, current).flatMap { (a, b) -> a.datesUntil(b.plusDays(1)).toList() }
        // The three tables' flows settle one by one: wait for the days as well as the periods.
        val left = awaitState(vm) { it.schedule!!.periods.size == 2 && it.schedule!!.days.size == days.size }.schedule!!
        assertEquals(listOf(past.first, current.first), left.periods.map { it.weekStart })
        assertEquals(days, left.days.map { it.date })

        vm.clearAll()
        awaitState(vm) { it.schedule == null }
        assertNull(runBlocking { schedules.getSchedule("1301") })
    }

    @Test
    fun theGroupSwitchedFromNoLongerShows() {
        val vm = open()
        runBlocking {
            db.groupDao().insertAll(listOf(GroupEntity("1302", "ИВТб-1301-02-00", "ФАВТ", System.currentTimeMillis())))
            val id = db.scheduleDao().insertSchedule(ScheduleEntity(groupId = "1302", season = Season.AUTUMN,
                weekStart = current.first.toEpochDay(), weekEnd = current.second.toEpochDay(), lastSyncedAt = System.currentTimeMillis()))
            db.scheduleDao().insertDays(listOf(DayEntity(scheduleId = id, date = today.toEpochDay())))
        }
        vm.switchGroup()
        awaitState(vm) { it.isGroupSelectionMode }
        vm.selectGroup("1302")
        awaitState(vm) { it.schedule?.groupId == "1302" }

        // The first group's stored timetable changes: its collector must not show it again.
        runBlocking { db.scheduleDao().deleteSchedule("1301", "AUTUMN", past.first.toEpochDay()) }
        assertNull(runBlocking { withTimeoutOrNull(1_000) { vm.uiState.first { it.schedule?.groupId != "1302" } } })
    }

    @Test
    fun aDayChosenWhileTheScheduleChangesIsKept() {
        val vm = open(next.first, next.first)
        val day = next.first.plusDays(2)
        gate = CompletableDeferred()
        vm.selectDay(day)
        awaitWaiting(1)
        // The stored schedule changes while the choice is still being saved.
        runBlocking { db.scheduleDao().deleteSchedule("1301", "AUTUMN", past.first.toEpochDay()) }
        awaitWaiting(2)
        gate!!.complete(Unit)

        assertEquals(next.first to day, awaitState(vm) { it.schedule!!.periods.size == 2 }.choice())
        awaitChoicesStored(choicesBegun.get())
        assertEquals(day.toString(), runBlocking { prefs.selectedDayDate() })
    }
}
