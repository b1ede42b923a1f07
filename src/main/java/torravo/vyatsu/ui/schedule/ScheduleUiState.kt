package torravo.vyatsu.ui.schedule

import torravo.vyatsu.domain.model.Schedule
import java.time.LocalDate

// ---------------------------------------------------------------------------
// UI state
// ---------------------------------------------------------------------------

data class ScheduleUiState(
    val isGroupSelectionMode: Boolean = false,
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val schedule: Schedule? = null,
    val groupName: String? = null,
    val weekStart: LocalDate? = null,
    val dayDate: LocalDate? = null,
    val todayDate: LocalDate? = null,
)
