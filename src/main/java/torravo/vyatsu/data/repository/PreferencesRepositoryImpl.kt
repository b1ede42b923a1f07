/*
 * Implements the preferences repository by passing each call straight to the DAO, which holds
 * every value as a string. Group id, week start and day date go through unchanged as nullable
 * strings. The two boolean flags are stored with toString and read back by comparing the stored
 * text to "true".
 */
package torravo.vyatsu.data.repository

import torravo.vyatsu.data.local.PreferencesDao
import torravo.vyatsu.domain.repository.PreferencesRepository

class PreferencesRepositoryImpl(private val dao: PreferencesDao) :
    PreferencesRepository {
    override suspend fun selectedGroupId(): String? = dao.selectedGroupId()
    override suspend fun setSelectedGroup(groupId: String) = dao.setSelectedGroup(groupId)
    override suspend fun clearSelectedGroup() = dao.clearSelectedGroup()

    override suspend fun selectedWeekStart(): String? = dao.selectedWeekStart()
    override suspend fun setSelectedWeekStart(weekStart: String) = dao.setSelectedWeekStart(weekStart)

    override suspend fun selectedDayDate(): String? = dao.selectedDayDate()
    override suspend fun setSelectedDayDate(date: String) = dao.setSelectedDayDate(date)

    /**
     * A null result (flag never set) or any text other than "true" reads as false, so auto-update
     * starts off until it is explicitly enabled.
     */
    override suspend fun autoUpdateEnabled(): Boolean = dao.autoUpdateEnabled() == "true"
    override suspend fun setAutoUpdateEnabled(enabled: Boolean) = dao.setAutoUpdateEnabled(enabled.toString())

    override suspend fun autoUpdateAsked(): Boolean = dao.autoUpdateAsked() == "true"
    override suspend fun setAutoUpdateAsked(asked: Boolean) = dao.setAutoUpdateAsked(asked.toString())
}
