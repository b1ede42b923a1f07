/*
 * Drives the schedule screen: at start it restores the saved group or switches to group selection
 * mode, and for a chosen group it watches the stored schedule, fetches it once if absent, and
 * keeps the shown week and day in one state flow. Selecting a group saves it and reads the stored
 * week and day, then starts two child coroutines, one collecting schedule emissions and one
 * syncing. Each applied schedule and each week or day choice writes the week and day back to
 * preferences. currentGroupId decides which emissions reach the state and which group refresh and
 * clearAll act on.
 */
package torravo.vyatsu.ui.schedule

import torravo.vyatsu.domain.ScheduleDates
import torravo.vyatsu.domain.model.Schedule
import torravo.vyatsu.domain.repository.GroupRepository
import torravo.vyatsu.domain.repository.PreferencesRepository
import torravo.vyatsu.domain.repository.ScheduleRepository

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.time.LocalDate

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScheduleViewModel(
    private val scheduleRepository: ScheduleRepository,
    private val preferencesRepository: PreferencesRepository,
    private val groupRepository: GroupRepository,
) : ViewModel() {

    /**
     * Set synchronously by selectGroup and cleared by switchGroup; while null, refresh and
     * clearAll return without doing anything.
     */
    private var currentGroupId: String? = null

    private val _uiState = MutableStateFlow(ScheduleUiState())
    val uiState: StateFlow<ScheduleUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val groupId = preferencesRepository.selectedGroupId()
            if (groupId != null) {
                selectGroup(groupId)
            } else {
                _uiState.value = _uiState.value.copy(isGroupSelectionMode = true, groupName = null)
            }
        }
    }

    fun selectGroup(groupId: String) {
        currentGroupId = groupId
        // Updated before launching, so the screen shows loading at once instead of after the
        // preference and group reads.
        _uiState.value = _uiState.value.copy(isGroupSelectionMode = false, isLoading = true, isError = false)
        viewModelScope.launch {
            preferencesRepository.setSelectedGroup(groupId)
            val groupName = groupRepository.getGroups().firstOrNull { it.id == groupId }?.name
            // A stored value that fails to parse as an ISO date becomes null rather than throwing,
            // and applySchedule then picks a default.
            val storedWeek = runCatching { preferencesRepository.selectedWeekStart()?.let(LocalDate::parse) }.getOrNull()
            val storedDay = runCatching { preferencesRepository.selectedDayDate()?.let(LocalDate::parse) }.getOrNull()
            _uiState.value = _uiState.value.copy(isGroupSelectionMode = false, groupName = groupName, weekStart = storedWeek, dayDate = storedDay)
            launch {
                // Emissions arriving after switchGroup cleared the id, or after another group was
                // selected, are dropped while the collector keeps running.
                scheduleRepository.observeSchedule(groupId).collect { schedule ->
                    if (currentGroupId == groupId) applySchedule(schedule)
                }
            }
            // Runs alongside the collector; it only clears the loading flag when a schedule is
            // already stored, otherwise it calls sync.
            launch { syncIfMissing(groupId) }
        }
    }

    private suspend fun applySchedule(schedule: Schedule?) {
        val state = _uiState.value
        // Clears todayDate but leaves isLoading untouched; syncIfMissing or loadSchedule settles
        // the loading and error flags.
        if (schedule == null || schedule.periods.isEmpty()) {
            _uiState.value = state.copy(schedule = schedule, todayDate = null)
            return
        }
        val today = ScheduleDates.moscowToday()
        // Null when today lies outside every period, so no day is marked as today for that
        // schedule.
        val todayDate = today.takeIf { schedule.periodOf(it) != null }
        // Keeps the stored week and day while the schedule still has them, otherwise falls back to today or the first one
        val week = when {
            // For example, if the stored week is no longer among the periods and today falls in
            // the second period, the second period's week is chosen.
            schedule.periods.any { it.weekStart == state.weekStart } -> state.weekStart!!
            todayDate != null -> schedule.periodOf(todayDate)!!.weekStart
            else -> schedule.periods.first().weekStart
        }
        // Cannot throw, because every branch above takes week from one of the periods.
        val period = schedule.periods.first { it.weekStart == week }
        val days = schedule.daysOf(period)
        val day = when {
            days.any { it.date == state.dayDate } -> state.dayDate
            days.any { it.date == todayDate } -> todayDate
            else -> days.firstOrNull()?.date
        }
        _uiState.value = state.copy(
            isLoading = false,
            isError = false,
            schedule = schedule,
            weekStart = week,
            dayDate = day,
            todayDate = todayDate,
        )
        // Persisting here lets the next selectGroup restore the same week and day.
        preferencesRepository.setSelectedWeekStart(week.toString())
        day?.let { preferencesRepository.setSelectedDayDate(it.toString()) }
    }

    fun selectWeek(weekStart: LocalDate) {
        val schedule = _uiState.value.schedule ?: return
        val period = schedule.periods.firstOrNull { it.weekStart == weekStart } ?: return
        viewModelScope.launch {
            val today = ScheduleDates.moscowToday()
            val days = schedule.daysOf(period)
            // Unlike applySchedule, the stored day is ignored: the new week opens on today if it
            // contains today, otherwise on its first day.
            val day = days.firstOrNull { it.date == today }?.date ?: days.firstOrNull()?.date
            _uiState.value = _uiState.value.copy(weekStart = weekStart, dayDate = day)
            preferencesRepository.setSelectedWeekStart(weekStart.toString()); day?.let { preferencesRepository.setSelectedDayDate(it.toString()) }
        }
    }

    fun selectDay(date: LocalDate) {
        // Dates outside every period are ignored; the week always follows the period that contains
        // the chosen day.
        val period = _uiState.value.schedule?.periodOf(date) ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(weekStart = period.weekStart, dayDate = date)
            preferencesRepository.setSelectedWeekStart(period.weekStart.toString())
            preferencesRepository.setSelectedDayDate(date.toString())
        }
    }

    private suspend fun syncIfMissing(groupId: String) {
        // A stored schedule already reaches the state through the collector, so only the loading
        // flag needs clearing.
        if (scheduleRepository.getSchedule(groupId) != null) {
            _uiState.value = _uiState.value.copy(isLoading = false)
            return
        }
        loadSchedule(groupId)
    }

    private suspend fun loadSchedule(groupId: String) {
        _uiState.value = _uiState.value.copy(isLoading = true, isError = false)
        // A null result counts as failure; on success the schedule itself arrives through the
        // observeSchedule collector, not from this value.
        val schedule = scheduleRepository.sync(groupId)
        _uiState.value =
            if (schedule != null) _uiState.value.copy(isLoading = false, isError = false)
            else _uiState.value.copy(isLoading = false, isError = true)
    }

    fun switchGroup() {
        viewModelScope.launch {
            // Clearing the id makes the still-running collector drop any later emissions for the
            // old group.
            currentGroupId = null
            preferencesRepository.clearSelectedGroup()
            _uiState.value = _uiState.value.copy(isGroupSelectionMode = true, isLoading = false, isError = false)
        }
    }

    fun refresh() {
        val groupId = currentGroupId ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, isError = false)
            // A failing group refresh is swallowed so the schedule reload still runs.
            runCatching { groupRepository.forceRefresh() }
            loadSchedule(groupId)
        }
    }

    fun clearAll() {
        val groupId = currentGroupId ?: return
        // Changes no state here; any update has to come through the observed schedule flow.
        viewModelScope.launch { scheduleRepository.clearAll(groupId) }
    }

    fun clearSelectedPeriod() {
        val state = _uiState.value
        val schedule = state.schedule ?: return
        val week = state.weekStart ?: return
        val period = schedule.periods.firstOrNull { it.weekStart == week } ?: return
        // Uses the schedule's own groupId rather than currentGroupId.
        viewModelScope.launch { scheduleRepository.clearPeriod(schedule.groupId, period) }
    }
}
