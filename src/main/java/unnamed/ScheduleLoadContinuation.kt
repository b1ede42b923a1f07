/*
 * Builds three query flows for one teacher, tied to schedule, day and lesson table names, and
 * merges their latest rows into a week schedule for the view model; performLogin forwards the name
 * to login.
 */
package unnamed

import kotlinx.coroutines.flow.combine

public suspend fun loadScheduleFlow(
    teacherRepository: SearchViewModel,
    teacherName: String,
) {
    val repository = teacherRepository.repository
    val scheduleDao = repository.scheduleDao
    val database = scheduleDao.database

    val schedules = observeQuery(database, arrayOf("schedules"), ScheduleQueryBlock(teacherName, scheduleDao, 1))
    val days = observeQuery(database, arrayOf("days", "schedules"), StringArgBlock(teacherName, 12))
    val lessons = observeQuery(database, arrayOf("lessons", "days", "schedules"), ScheduleQueryBlock(teacherName, scheduleDao, 2))

    // combine emits only after all three flows have emitted once, then again on each later
    // emission of any of them.
    combine(schedules, days, lessons) { scheduleRows, dayRows, lessonRows ->
        repository.toWeekSchedule(scheduleRows, dayRows, lessonRows)
    }.collect { schedule ->
        teacherRepository.onScheduleLoaded(schedule)
    }
}

public suspend fun performLogin(
    teacherRepository: SearchViewModel,
    teacherName: String,
) {
    teacherRepository.login(teacherName.toString())
}
