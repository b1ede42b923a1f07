package torravo.vyatsu.data.local

/**
 * Key-value access to the preferences table. Only get, put and delete touch the database; the
 * named members below are shorthands over them with fixed keys.
 */
interface PreferencesDao {
  /**
   * Null when the key is not stored.
   */
  suspend fun get(key: String): String?

  /**
   * Inserts the key or overwrites its value.
   */
  suspend fun put(key: String, value: String)

  /**
   * Deleting a key that is not stored is not an error.
   */
  suspend fun delete(key: String)

  suspend fun selectedGroupId(): String? = get(KEY_SELECTED_GROUP_ID)

  suspend fun setSelectedGroup(groupId: String): Unit = put(KEY_SELECTED_GROUP_ID, groupId)

  suspend fun clearSelectedGroup(): Unit = delete(KEY_SELECTED_GROUP_ID)

  suspend fun selectedWeekStart(): String? = get(KEY_SELECTED_WEEK_START)

  suspend fun setSelectedWeekStart(weekStart: String): Unit = put(KEY_SELECTED_WEEK_START, weekStart)

  suspend fun selectedDayDate(): String? = get(KEY_SELECTED_DAY_DATE)

  suspend fun setSelectedDayDate(date: String): Unit = put(KEY_SELECTED_DAY_DATE, date)

  suspend fun autoUpdateEnabled(): String? = get(KEY_AUTO_UPDATE_ENABLED)

  suspend fun setAutoUpdateEnabled(value: String): Unit = put(KEY_AUTO_UPDATE_ENABLED, value)

  suspend fun autoUpdateAsked(): String? = get(KEY_AUTO_UPDATE_ASKED)

  suspend fun setAutoUpdateAsked(value: String): Unit = put(KEY_AUTO_UPDATE_ASKED, value)

  companion object {
    const val KEY_SELECTED_GROUP_ID: String = "selected_group_id"
    const val KEY_SELECTED_WEEK_START: String = "selected_week_start"
    const val KEY_SELECTED_DAY_DATE: String = "selected_day_date"
    const val KEY_AUTO_UPDATE_ENABLED: String = "auto_update_enabled"
    const val KEY_AUTO_UPDATE_ASKED: String = "auto_update_asked"
  }
}
