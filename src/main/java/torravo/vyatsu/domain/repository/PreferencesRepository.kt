/*
 * Suspend getters and setters for stored user choices: the selected group, week start and day date
 * as nullable strings, plus two auto-update flags. Only the group has a clear call.
 */
package torravo.vyatsu.domain.repository

interface PreferencesRepository {
    suspend fun selectedGroupId(): String?
    suspend fun setSelectedGroup(groupId: String)
    suspend fun clearSelectedGroup()
    suspend fun selectedWeekStart(): String?
    suspend fun setSelectedWeekStart(weekStart: String)
    suspend fun selectedDayDate(): String?
    suspend fun setSelectedDayDate(date: String)
    suspend fun autoUpdateEnabled(): Boolean
    suspend fun setAutoUpdateEnabled(enabled: Boolean)
    suspend fun autoUpdateAsked(): Boolean
    suspend fun setAutoUpdateAsked(asked: Boolean)
}
