package unnamed

import android.util.Log
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException

/**
 * Holds no state of its own beyond the two DAOs, so every read and write goes through them; sync
 * is the entry point that downloads, stores and then rebuilds a Schedule from the stored rows.
 */
class ScheduleSyncRepository(
    val scheduleDao: ScheduleDao,
    val groupDao: GroupDao
) {
    companion object {
        /**
         * Formats a date as two-digit day, two-digit month and four-digit year with no separators;
         * syncPeriod uses this for both ends of the range in the download name.
         */
        val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("ddMMyyyy")

        fun buildSchedule(
            periodEntities: List<PeriodEntity>,
            dayEntities: List<DayEntity>,
            lessonEntities: List<LessonEntity>,
        ): Schedule? {
            // Without periods the result is null even when days or lessons were passed in.
            if (periodEntities.isEmpty()) return null

            // The group comes from the first period as given, before sorting, so all periods are
            // expected to share one groupId.
            val groupName = periodEntities.first().groupId
            val sortedPeriodEntities = periodEntities.sortedBy { it.startEpochDay }
            val orderedPeriods = sortedPeriodEntities.map { p ->
                SchoolPeriod(
                    startDate = LocalDate.ofEpochDay(p.startEpochDay),
                    endDate = LocalDate.ofEpochDay(p.endEpochDay),
                    type = p.type
                )
            }

            val lessonsByDay = lessonEntities.groupBy { it.dayId }

            // sortedBy is stable and distinctBy keeps the first occurrence, so when two periods
            // hold the same date, the day from the lower periodId wins and the other's lessons are
            // dropped.
            val orderedDays = dayEntities
                .sortedBy { it.periodId }
                .distinctBy { it.dateEpochDay }
                .map { dayEntity ->
                    val timeSlots = lessonsByDay[dayEntity.id].orEmpty()
                        .groupBy { it.slotIndex }
                        .toSortedMap()
                        .map { (_, lessons) ->
                            TimeSlot(
                                startTime = LocalTime.of(lessons.first().startMinutes / 60, lessons.first().startMinutes % 60),
                                endTime = LocalTime.of(lessons.first().endMinutes / 60, lessons.first().endMinutes % 60),
                                lessons = lessons.sortedBy { it.lessonIndex }.map { l ->
                                    Lesson(
                                        subject = l.subject,
                                        auditory = l.auditory,
                                        teacher = l.teacher,
                                        groups = l.groups,
                                        specialFlags = l.specialFlags,
                                        rawTimeContent = l.rawTimeContent,
                                        parsedDate = l.parsedDate
                                    )
                                }
                            )
                        }

                    DaySchedule(
                        date = LocalDate.ofEpochDay(dayEntity.dateEpochDay),
                        timeSlots = timeSlots
                    )
                }

            return Schedule(
                group = groupName,
                periods = orderedPeriods,
                days = orderedDays
            )
        }
    }

    /**
     * The three lists are read separately and joined in memory by buildSchedule.
     */
    suspend fun fetchSchedule(groupKey: String): Schedule? {
        val periodEntities = scheduleDao.getPeriodsByGroup(groupKey)
        val dayEntities = scheduleDao.getDaysByGroup(groupKey)
        val lessonEntities = scheduleDao.getLessonsByGroup(groupKey)
        return buildSchedule(periodEntities, dayEntities, lessonEntities)
    }

    /**
     * Old days and lessons of the period are removed first, so saving replaces the period's
     * content rather than merging into it.
     */
    suspend fun saveLessons(periodRowId: Long, days: List<DaySchedule>) {
        scheduleDao.deleteLessonsAndDaysForPeriod(periodRowId)

        val dayEntityList = days.map { day ->
            DayEntity(
                id = 0L,
                periodId = periodRowId,
                dateEpochDay = day.date.toEpochDay()
            )
        }

        val dayRowIdList = scheduleDao.insertDays(dayEntityList)

        // zip pairs rows by position, so insertDays must return ids in input order. If two days
        // share a date, toMap keeps the later id, and both days' lessons attach to it.
        val dayRowIdByEpochDay = dayEntityList.zip(dayRowIdList) { day, rowId ->
            LocalDate.ofEpochDay(day.dateEpochDay) to rowId
        }.toMap()

        val lessonEntityList = days.flatMap { day ->
            val dateEpochDay = day.date.toEpochDay()

            // slotIndex and lessonIndex are list positions, which buildSchedule sorts by, so a
            // save followed by a read keeps the original order.
            day.timeSlots.flatMapIndexed { slotIndex, slot ->
                slot.lessons.mapIndexed { lessonIndex, lesson ->
                    val dayRowId = dayRowIdByEpochDay.getValue(day.date)
                    // Stored as minutes since midnight; 9:45 becomes 585, and buildSchedule splits
                    // it back with / 60 and % 60.
                    val startTime = slot.startTime.hour * 60 + slot.startTime.minute
                    val endTime = slot.endTime.hour * 60 + slot.endTime.minute
                    LessonEntity(
                        id = 0L,
                        dayId = dayRowId,
                        dateEpochDay = dateEpochDay,
                        slotIndex = slotIndex,
                        startMinutes = startTime,
                        endMinutes = endTime,
                        lessonIndex = lessonIndex,
                        subject = lesson.subject,
                        auditory = lesson.auditory,
                        teacher = lesson.teacher,
                        groups = lesson.groups,
                        specialFlags = lesson.specialFlags,
                        rawTimeContent = lesson.rawTimeContent,
                        parsedDate = lesson.parsedDate
                    )
                }
            }
        }

        scheduleDao.insertLessons(lessonEntityList)
    }

    suspend fun sync(groupKey: String): Schedule? {
        Log.d("ScheduleRepo", "sync(groupId=$groupKey) start")
        val group = groupDao.getGroupById(groupKey)
        if (group == null) {
            Log.w("ScheduleRepo", "sync: group $groupKey not found in DB")
            return null
        }

        val today = TodayProvider.today()
        val todayEpochDay = today.toEpochDay()
        val futurePeriods = groupDao.getPeriodsStartingSinceDate(groupKey, todayEpochDay)

        if (futurePeriods.isEmpty()) {
            Log.w("ScheduleRepo", "sync: no current/future periods for group ${group.id}")
            return null
        }

        // Periods are synced one after another; syncPeriod logs its own failures, so one bad
        // period does not stop the rest.
        for (fp in futurePeriods) {
            syncPeriod(group, fp)
        }

        // Runs even when every period failed or was skipped.
        scheduleDao.touchedGroup(groupKey)

        // The result is rebuilt from the database, so stored data is returned even if no download
        // succeeded.
        return fetchSchedule(groupKey)
    }

    suspend fun syncPeriod(group: GroupEntity, period: PeriodRange) {
        val scheduleType = period.type
        val dateRange = DateRange(
            LocalDate.ofEpochDay(period.startEpochDay).format(dateFormat),
            LocalDate.ofEpochDay(period.endEpochDay).format(dateFormat)
        )

        // A stored period matches on type and start day only; its end day is not compared.
        val existingPeriod = scheduleDao.getPeriodsByGroup(group.id)
            .find { it.type == scheduleType && it.startEpochDay == period.startEpochDay }
        val periodEpochDay = period.startEpochDay
        val endEpochDay = period.endEpochDay
        val todayEpochDay = TodayProvider.today().toEpochDay()
        // Both ends are inclusive, so a period that starts or ends today counts as containing it.
        val periodContainsToday = periodEpochDay <= todayEpochDay && todayEpochDay <= endEpochDay
        // Periods not containing today are re-downloaded at most every 12 hours
        if (existingPeriod != null && !periodContainsToday &&
            System.currentTimeMillis() - existingPeriod.syncedAt < 43_200_000L
        ) {
            Log.d("ScheduleRepo", "sync: period $dateRange up to date, skip")
            return
        }

        try {
            // Schedule type code used in the report file name
            val typeCode = when (scheduleType.ordinal) {
                0 -> "1"
                1 -> "2"
                else -> throw NoWhenBranchMatchedException()
            }
            val url = "https://www.vyatsu.ru/reports/schedule/Group/" + group.id + "_" + typeCode + "_" +
                dateRange.start + "_" + dateRange.end + ".pdf"
            Log.d("ScheduleRepo", "sync: downloading $url")
            val pdfBytes = PdfDownloader.download(url)
            Log.d("ScheduleRepo", "sync: downloaded ${pdfBytes.size} bytes")
            // A download or parse failure throws before saveLessons runs, so the period's
            // previously stored lessons stay in place.
            val days = parseSchedule(pdfBytes)
            Log.d("ScheduleRepo", "sync: parsed ${days.size} days")

            // An existing row is reused as is; only a newly inserted row gets syncedAt set to now.
            val rowId = existingPeriod?.id
                ?: scheduleDao.insertPeriod(
                    PeriodEntity(
                        id = 0L,
                        groupId = group.id,
                        type = scheduleType,
                        startEpochDay = period.startEpochDay,
                        endEpochDay = period.endEpochDay,
                        syncedAt = System.currentTimeMillis()
                    )
                )

            saveLessons(rowId, days)
            Log.d("ScheduleRepo", "sync: period $dateRange synced")
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of being logged
            // as a sync failure.
            if (e is CancellationException) throw e
            Log.e("ScheduleRepo", "sync: failed for ${group.id} period $dateRange (${e::class.simpleName}: ${e.message})", e)
        }
    }
}
