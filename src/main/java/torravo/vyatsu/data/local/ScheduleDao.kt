package torravo.vyatsu.data.local

import kotlinx.coroutines.flow.Flow

interface ScheduleDao {
  suspend fun insertSchedule(schedule: ScheduleEntity): Long

  suspend fun insertDays(days: List<DayEntity>): List<Long>

  suspend fun insertLessons(lessons: List<LessonEntity>)

  fun observeSchedules(groupId: String): Flow<List<ScheduleEntity>>

  suspend fun getSchedules(groupId: String): List<ScheduleEntity>

  suspend fun getDaysForGroup(groupId: String): List<DayEntity>

  suspend fun getLessonsForGroup(groupId: String): List<LessonEntity>

  fun observeDaysForGroup(groupId: String): Flow<List<DayEntity>>

  fun observeLessonsForGroup(groupId: String): Flow<List<LessonEntity>>

  suspend fun deleteDaysForSchedule(scheduleId: Long)

  suspend fun updateLastSyncedAt(scheduleId: Long, lastSyncedAt: Long)

  /**
   * season is the stored text form, the Season constant's name.
   */
  suspend fun deleteSchedule(groupId: String, season: String, weekStart: Long)

  suspend fun deleteAll(groupId: String)

  /**
   * Keeps the `keep` newest schedules of the group by weekStart and deletes the rest.
   */
  suspend fun trim(groupId: String, keep: Int)
}
