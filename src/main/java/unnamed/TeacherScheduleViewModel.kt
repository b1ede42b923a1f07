/*
 * Keeps the schedule screen state for one chosen teacher. selectTeacher raises requestId and
 * passes a week to selectPeriodWeek. That function refreshes the week when the cache lacks it,
 * then starts one observer of that week. Its emissions, like those of the cached-week collector
 * started in init, go through applyTeacherPeriod, which keeps only the teacher's lessons, drops
 * repeats and empty slots or days, picks a selected date and publishes the result. Each
 * asynchronous step compares its captured id with requestId and stops once a newer selection
 * exists.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.util.HashSet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TeacherScheduleViewModel(
    private val repository: TeacherScheduleRepository,
    private val dataSource: SettingsStore,
) : ViewModel() {
    private val uiState = MutableStateFlow(ScheduleUiState())

    val visibleState: StateFlow<ScheduleUiState> = uiState.asStateFlow()

    /**
     * Last week period seen, from the cached-week collector or a selection; selectTeacher reuses
     * it so changing teacher keeps the week, and asks the repository for the current week only
     * while it is null.
     */
    private var currentPeriod: WeekPeriod? = null
    private var selectedTeacher: String? = null
    /**
     * Raised by each selectTeacher call; a coroutine holding a smaller id has been superseded.
     */
    private var requestId: Int = 0
    /**
     * The only observer of the selected week, cancelled and replaced each time a selection gets
     * past the cache check.
     */
    private var loadJob: Job? = null
    private var prefetchJob: Job? = null

    init {
        viewModelScope.launch {
            repository.observeCachedWeek()
                .collect { cachedPeriod ->
                    if (cachedPeriod != null) {
                        // The period is recorded even before any teacher is chosen, but nothing is
                        // applied until selectedTeacher is set; this path does not check
                        // requestId.
                        currentPeriod = cachedPeriod.period
                        selectedTeacher?.let { teacher ->
                            applyTeacherPeriod(cachedPeriod, teacher)
                        }
                    }
                }
        }
    }

    private suspend fun selectPeriodWeek(targetPeriod: WeekPeriod, requestId: Int) {
        // Results of a superseded selection are ignored
        if (requestId != this.requestId) return
        prefetchJob?.cancel()
        prefetchJob = null
        currentPeriod = targetPeriod

        // Cache lookups run on the IO dispatcher.
        val hadCachedDays = withContext(Dispatchers.IO) { repository.hasCachedWeek(targetPeriod) }
        if (!hadCachedDays) {
            uiState.value = uiState.value.copy(loading = true, loadFailed = false)
            try {
                // The flow body runs once when collected, so an error thrown by the refresh
                // reaches the catch below.
                flow<Unit> {
                    repository.refreshWeek(forceRefresh = true, weekStart = targetPeriod.start)
                }.collect { }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine stops instead of carrying on
                // as a failed refresh.
                throw e
            } catch (e: Exception) {
                // A failed refresh falls back to whatever is cached
            }
            // The refresh suspended, so a newer selection may have started, and its state must not
            // be overwritten.
            if (requestId != this.requestId) return
            val hasDays = withContext(Dispatchers.IO) { repository.hasCachedWeek(targetPeriod) }
            if (!hasDays) {
                // The screen shows a failure only when the week is still absent after the refresh.
                uiState.value = uiState.value.copy(loading = false, loadFailed = true)
                return
            }
        }

        // Only one week observer lives at a time. Otherwise an older week could keep overwriting
        // the newer one. A selection superseded while the cache was checked leaves it alone.
        if (requestId != this.requestId) return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.observeWeek(targetPeriod).collect { periodWeek ->
                val teacher = selectedTeacher
                // The id is checked on every emission too, since a newer selection may still be
                // waiting on its own cache check while this observer runs.
                if (requestId == this@TeacherScheduleViewModel.requestId && teacher != null) {
                    applyTeacherPeriod(periodWeek, teacher)
                }
            }
        }
        // Neighbouring weeks are fetched in the background; this job is cancelled at the next
        // selection.
        prefetchJob = viewModelScope.launch {
            repository.prefetchAdjacentWeeks(targetPeriod)
        }
    }

    fun selectDate(date: LocalDate) {
        val current = uiState.value
        val schedule = current.schedule ?: return
        val period = schedule.period
        // Dates outside the shown period are ignored; with a period from Monday to Sunday, the
        // following Monday returns here with no change.
        if (date.isBefore(period.start) || date.isAfter(period.end)) return

        viewModelScope.launch {
            runDatabaseBlock(dataSource.dao.database, false, true, StringArgBlock(date.toString(), 5))
            uiState.value = uiState.value.copy(selectedDate = date)
        }
    }

    fun selectTeacher(teacherName: String) {
        // The incremented id is captured so the launched work can later tell whether it is still
        // the latest selection.
        val id = ++requestId
        selectedTeacher = teacherName
        // Loading shows at once, before the period is resolved.
        uiState.value = uiState.value.copy(
            isIdle = false,
            loading = true,
            loadFailed = false,
            teacherName = teacherName,
        )
        viewModelScope.launch {
            val period = currentPeriod ?: repository.currentWeek()
            selectPeriodWeek(period, id)
        }
    }

    private suspend fun applyTeacherPeriod(target: PeriodSchedule?, teacherName: String) {
        val previous = uiState.value
        // A null week leaves the state untouched.
        if (target == null) return

        val dateWindow = target.period
        val filteredDays = target.days.map { day ->
            // Lessons repeating within the same day are shown once
            val visitedEntries = HashSet<FullMatchKey>()

            val filteredSlots = day.slots.mapNotNull { slot ->
                val visibleLessons = slot.lessons
                    .filter { it.teacher == teacherName }
                    .mapNotNull { entry ->
                        val key = FullMatchKey(
                            date = day.date,
                            start = slot.start,
                            end = slot.end,
                            room = entry.room,
                            group = entry.group,
                            subject = entry.subject,
                            type = entry.type,
                            raw = entry.raw,
                        )
                        // add returns false for a key already seen, so only the first of identical
                        // entries in a day survives; other teachers' entries are filtered out
                        // before reaching the set.
                        if (visitedEntries.add(key)) entry else null
                    }

                if (visibleLessons.isEmpty()) {
                    null
                } else {
                    TimeSlot(
                        start = slot.start,
                        end = slot.end,
                        lessons = visibleLessons,
                    )
                }
            }

            if (filteredSlots.isEmpty()) {
                null
            } else {
                DaySchedule(date = day.date, slots = filteredSlots)
            }
        }.filterNotNull()

        Log.d(
            "TeacherSchedDebug",
            "apply: teacher=" + teacherName + " periodWeek=" + target + ".period rawDays=" + target.days.size + " filteredDays=" + filteredDays.size,
        )
        filteredDays.forEach { day ->
            Log.d("TeacherSchedDebug", "apply: filteredDay=" + day.date + " slots=" + day.slots.map { slot -> slot.start.toString() + "-" + slot.end.toString() + ":" + slot.lessons.size })
        }
        // Today counts only if it falls inside the shown period; otherwise it is null.
        val today = currentDate().takeIf { !it.isBefore(dateWindow.start) && !it.isAfter(dateWindow.end) }

        // Keep the earlier choice if that day still has lessons, else today, else the first day.
        // Example: with Wednesday chosen before, lessons on Monday and Thursday, and today
        // Thursday, the result is Thursday; with today outside the week it is Monday; with no days
        // it is null.
        val nextSelected = when {
            filteredDays.any { it.date == previous.selectedDate } -> previous.selectedDate
            filteredDays.any { it.date == today } -> today
            else -> filteredDays.firstOrNull()?.date
        }

        // The week start is saved even when no lessons remain for the teacher.
        dataSource.saveWeekStart(dateWindow.start.toString())
        nextSelected?.let {
            runDatabaseBlock(dataSource.dao.database, false, true, StringArgBlock(it.toString(), 5))
        }

        // The new state is copied from the one read on entry, so changes made to uiState during
        // the suspending calls above are replaced.
        uiState.value = previous.copy(
            loading = false,
            loadFailed = false,
            schedule = PeriodSchedule(period = target.period, days = filteredDays),
            weekStart = target.period.start,
            selectedDate = nextSelected,
            today = today,
        )
    }
}
