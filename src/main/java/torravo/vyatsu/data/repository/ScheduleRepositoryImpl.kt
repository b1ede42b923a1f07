/*
 * Keeps a group's timetable in the local database and rebuilds domain Schedule objects from the
 * stored rows. Reads go through buildSchedule, either as a flow that rebuilds on any table change
 * or as a single query. sync finds the group and its periods that cover or follow today's Moscow
 * date. It downloads and parses each period's PDF, replaces that period's days and lessons, trims
 * the stored periods, then reads the result back. Lessons are stored flat with slot and lesson
 * indices and start/end minutes, and buildSchedule regroups them by day id and slot index.
 */
package torravo.vyatsu.data.repository

import torravo.vyatsu.data.local.DayEntity
import torravo.vyatsu.data.local.GroupDao
import torravo.vyatsu.data.local.GroupEntity
import torravo.vyatsu.data.local.GroupPeriodEntity
import torravo.vyatsu.data.local.LessonEntity
import torravo.vyatsu.data.local.ScheduleDao
import torravo.vyatsu.data.local.ScheduleEntity
import torravo.vyatsu.data.remote.VyatsuHttpClient
import torravo.vyatsu.data.remote.VyatsuUrls
import torravo.vyatsu.data.remote.pdf.PdfScheduleParser
import torravo.vyatsu.domain.ScheduleDates
import torravo.vyatsu.domain.model.DateRange
import torravo.vyatsu.domain.model.Day
import torravo.vyatsu.domain.model.Lesson
import torravo.vyatsu.domain.model.Schedule
import torravo.vyatsu.domain.model.SchedulePeriod
import torravo.vyatsu.domain.model.TimeSlot
import torravo.vyatsu.domain.repository.ScheduleRepository

import android.util.Log

import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class ScheduleRepositoryImpl(
    private val scheduleDao: ScheduleDao,
    private val groupDao: GroupDao,
) : ScheduleRepository {

    /**
     * combine emits only once all three DAO flows have emitted, then on every later change to any
     * of them, so each change rebuilds the whole Schedule.
     */
    override fun observeSchedule(groupId: String): Flow<Schedule?> =
        combine(
            scheduleDao.observeSchedules(groupId),
            scheduleDao.observeDaysForGroup(groupId),
            scheduleDao.observeLessonsForGroup(groupId)
        ) { s, d, l -> buildSchedule(s, d, l) }

    override suspend fun getSchedule(groupId: String): Schedule? = buildSchedule(
        scheduleDao.getSchedules(groupId),
        scheduleDao.getDaysForGroup(groupId),
        scheduleDao.getLessonsForGroup(groupId),
    )

    /**
     * Returns null if the group row is missing or it has no current or future periods. A period
     * that fails to sync is only logged, so the result can still hold older data for that period.
     */
    override suspend fun sync(groupId: String): Schedule? {
        Log.d(TAG, "sync(groupId=$groupId) start")
        val group = groupDao.getById(groupId) ?: run {
            Log.w(TAG, "sync: group $groupId not found in DB")
            return null
        }
        val todayEpoch = ScheduleDates.moscowToday().toEpochDay()
        val targets = groupDao.getCurrentAndFuturePeriods(groupId, todayEpoch)
        if (targets.isEmpty()) {
            Log.w(TAG, "sync: no current/future periods for group ${group.id}")
            return null
        }
        targets.forEach { syncPeriod(group, it) }
        // Runs after every period is written, so newly inserted rows count toward the MAX_PERIODS
        // limit passed to the DAO.
        scheduleDao.trim(groupId, MAX_PERIODS)
        return getSchedule(groupId)
    }

    /** Качает и сохраняет расписание одного периода. Пропускает период, если он не текущий и синхронизирован менее STALE_WINDOW_MS назад. */
    private suspend fun syncPeriod(group: GroupEntity, period: GroupPeriodEntity) {
        val season = period.season
        // RANGE_FMT gives a two-digit day, a two-digit month and a four-digit year with no
        // separators; the pair becomes part of the PDF URL and the log messages.
        val range = DateRange(
            LocalDate.ofEpochDay(period.weekStart).format(RANGE_FMT),
            LocalDate.ofEpochDay(period.weekEnd).format(RANGE_FMT),
        )
        val weekStart = period.weekStart
        val weekEnd = period.weekEnd
        // A cached period is matched on season plus weekStart, the same key that clearPeriod
        // deletes by.
        val cached = scheduleDao.getSchedules(group.id)
            .firstOrNull { it.season == season && it.weekStart == weekStart }
        val today = ScheduleDates.moscowToday().toEpochDay()
        // Both bounds are inclusive, so the week's last day still counts as current. The current
        // period is always downloaded again; a past or future one synced 3 h ago is skipped, since
        // 3 h is under 12 h.
        val isCurrent = weekStart <= today && today <= weekEnd
        if (cached != null && !isCurrent && now() - cached.lastSyncedAt < STALE_WINDOW_MS) {
            Log.d(TAG, "sync: period $range up to date, skip")
            return
        }
        try {
            val url = VyatsuUrls.groupPdfUrl(group.id, season, range)
            Log.d(TAG, "sync: downloading $url")
            val bytes = VyatsuHttpClient.getBytes(url)
            Log.d(TAG, "sync: downloaded ${bytes.size} bytes")
            val days = PdfScheduleParser.parse(bytes)
            Log.d(TAG, "sync: parsed ${days.size} days")
            // An existing row keeps its id, and its days are replaced under it; its lastSyncedAt
            // is renewed below.
            val scheduleId = cached?.id ?: scheduleDao.insertSchedule(
                ScheduleEntity(
                    groupId = group.id,
                    season = season,
                    weekStart = weekStart,
                    weekEnd = weekEnd,
                    lastSyncedAt = now(),
                )
            )
            replaceDays(scheduleId, days)
            if (cached != null) scheduleDao.updateLastSyncedAt(scheduleId, now())
            Log.d(TAG, "sync: period $range synced")
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine really stops. Every other error, including
            // a parse failure, is swallowed so the remaining periods still sync.
            if (e is CancellationException) throw e
            Log.e(TAG, "sync: failed for ${group.id} period $range (${e::class.simpleName}: ${e.message})", e)
        }
    }

    /**
     * Only the period with the latest weekStart is checked; with no rows the result is true. A
     * last sync 13 h ago gives 13 h > 12 h, so true.
     */
    override suspend fun isStale(groupId: String): Boolean {
        val last = scheduleDao.getSchedules(groupId).maxByOrNull { it.weekStart } ?: return true
        return now() - last.lastSyncedAt > STALE_WINDOW_MS
    }

    override suspend fun clearPeriod(groupId: String, period: SchedulePeriod) {
        scheduleDao.deleteSchedule(groupId, period.season.name, period.weekStart.toEpochDay())
    }

    override suspend fun clearAll(groupId: String) {
        scheduleDao.deleteAll(groupId)
    }

    // --- replace ---

    private suspend fun replaceDays(scheduleId: Long, days: List<Day>) {
        scheduleDao.deleteDaysForSchedule(scheduleId)
        val dayEntities = days.map { DayEntity(scheduleId = scheduleId, date = it.date.toEpochDay()) }
        val dayIds = scheduleDao.insertDays(dayEntities)
        // Pairs each entity with the id at the same position, so insertDays must return ids in
        // input order. If two parsed days share a date, associate keeps the later id and both
        // days' lessons attach to it.
        val idByDate = dayEntities.zip(dayIds)
            .associate { (e, id) -> LocalDate.ofEpochDay(e.date) to id }
        // slotIdx and lessonIdx are positions within the parsed day and slot; buildSchedule sorts
        // by them to restore the original order.
        val lessons = days.flatMap { day ->
            day.intervals.flatMapIndexed { slotIdx, slot ->
                slot.lessons.mapIndexed { lessonIdx, l ->
                    LessonEntity(
                        dayId = idByDate.getValue(day.date),
                        date = day.date.toEpochDay(),
                        slotIndex = slotIdx,
                        start = slot.start.toMinutesOfDay(),
                        end = slot.end.toMinutesOfDay(),
                        lessonIndex = lessonIdx,
                        raw = l.raw,
                        room = l.room,
                        groupName = l.group,
                        subgroup = l.subgroup,
                        subject = l.subject,
                        type = l.type,
                        teacher = l.teacher,
                    )
                }
            }
        }
        scheduleDao.insertLessons(lessons)
    }

    // --- assemble ---

    private fun buildSchedule(
        scheduleEntities: List<ScheduleEntity>,
        dayEntities: List<DayEntity>,
        lessonEntities: List<LessonEntity>,
    ): Schedule? {
        // With no period rows the result is null, even if day or lesson rows remain.
        if (scheduleEntities.isEmpty()) return null
        // The three lists come from queries for one group, so the first row's groupId stands for
        // all.
        val groupId = scheduleEntities.first().groupId
        val periods = scheduleEntities.sortedBy { it.weekStart }.map {
            SchedulePeriod(
                LocalDate.ofEpochDay(it.weekStart),
                LocalDate.ofEpochDay(it.weekEnd),
                it.season,
            )
        }
        val lessonsByDay = lessonEntities.groupBy { it.dayId }
        // After sorting, distinctBy keeps the first day row for each date; lessons tied to a
        // dropped row's id are not shown.
        val days = dayEntities.sortedBy { it.date }.distinctBy { it.date }.map { d ->
            val dayLessons = lessonsByDay[d.id].orEmpty()
            // toSortedMap orders slots by index. A slot's times come from its first lesson, so a
            // start of 605 becomes 10:05.
            val intervals = dayLessons.groupBy { it.slotIndex }.toSortedMap().map { (_, sl) ->
                val first = sl.first()
                TimeSlot(
                    LocalTime.of(first.start / 60, first.start % 60),
                    LocalTime.of(first.end / 60, first.end % 60),
                    sl.sortedBy { it.lessonIndex }.map { it.toDomain() },
                )
            }
            Day(LocalDate.ofEpochDay(d.date), intervals)
        }
        return Schedule(groupId, periods, days)
    }

    private fun LessonEntity.toDomain() = Lesson(raw, room, groupName, subgroup, subject, type, teacher)

    /**
     * For example, 8:20 gives 8 * 60 + 20 = 500.
     */
    private fun LocalTime.toMinutesOfDay(): Int = hour * 60 + minute

    private fun now(): Long = System.currentTimeMillis()

    companion object {
        private const val MAX_PERIODS = 24
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, compared against lastSyncedAt from now().
        private const val STALE_WINDOW_MS = 12 * 60 * 60 * 1000L
        private const val TAG = "ScheduleRepo"
        private val RANGE_FMT = DateTimeFormatter.ofPattern("ddMMyyyy")
    }
}
