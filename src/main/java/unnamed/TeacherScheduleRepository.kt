/*
 * Downloads one teacher-schedule HTML report for a date range and turns its table into days, time
 * slots and per-teacher lesson entries, which it saves through the database with a summary record.
 * syncDepartment does the whole path in order: it builds the report file name from the request,
 * fetches the bytes on the IO dispatcher, and walks every table row while tracking three things
 * (whether the header was seen, the current date, and that day's slots). It then flattens the
 * parsed days into entity lists and makes a single save call. refreshDepartments reads the stored
 * schedules and asks the database to update the most recent distinct department and start-day
 * pairs.
 */
package unnamed

import android.util.Log
import java.nio.charset.Charset
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

class TeacherScheduleRepository(
    private val database: ScheduleDatabase,
    private val settings: AppSettings,
) {
    companion object {
        /**
         * The ddMMyyyy pattern writes zero-padded day, month and year back to back, so every date
         * in the file name has exactly eight digits.
         */
        @JvmField val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("ddMMyyyy")
    }

    val lock = Mutex()

    @JvmField val departments = mapOf(
        "974" to "Топ ИИ"
    )

    /**
     * Expects req.startDay and req.endDay as epoch days. Any exception from the fetch or the
     * parsing propagates before the save, so a failed sync stores nothing.
     */
    suspend fun syncDepartment(req: DepartmentRequest) {
        val diff = req.department
        val prepId = req.departmentId
        val dateStart = LocalDate.ofEpochDay(req.startDay)
        val dateEnd = LocalDate.ofEpochDay(req.endDay)

        // Only ordinals 0 and 1 are mapped, to codes "1" and "2". Any other constant throws here,
        // before any network call is made.
        val diffCode = when (diff.ordinal) {
            0 -> "1"
            1 -> "2"
            else -> throw NoWhenBranchMatchedException()
        }

        // The file name is prepId_code_start_end.html, with each date written by dateFormat as eight
        // digits without separators.
        val url = buildString {
            append("https://www.vyatsu.ru/reports/schedule/prepod/")
            append(prepId)
            append("_")
            append(diffCode)
            append("_")
            append(dateStart.format(dateFormat))
            append("_")
            append(dateEnd.format(dateFormat))
            append(".html")
        }
        Log.d("TeacherScheduleRepo", "syncDepartment: dept=$prepId url=$url")

        val body = withContext(Dispatchers.IO) { HttpFetcher.fetchBytes(url) }
        // The body is always decoded as UTF-8, whatever encoding the response declares.
        val rawHtml = String(body, Charset.forName("UTF-8"))
        val doc = Jsoup.parse(rawHtml)

        // columns stays empty until the header row is found, so rows before it yield no entries.
        // currDayEvents stays null until the first day row, so time rows before any date are
        // skipped.
        val days = mutableListOf<DaySchedule>()
        var teachers = emptyList<String>()
        var columns = emptyList<TeacherColumn>()
        var headerParsed = false
        var currDate: LocalDate? = null
        var currDayEvents: MutableList<TimeSlot>? = null

        for (row in doc.select("tr")) {
            // Only td children count, so th cells neither shift indexes nor satisfy the two-cell
            // minimum.
            val cells = row.children().filter { it.tagName() == "td" }
            if (cells.size < 2) continue

            val col0 = RegexPatterns.cellText(cells[0])
            val col1 = RegexPatterns.cellText(cells[1])

            // The first "День / Интервал" row lists one teacher per column from the third cell on
            if (!headerParsed && col0 == "День" && col1 == "Интервал") {
                // Text in a span is preferred over the whole cell, and empty names are dropped.
                // distinctBy keeps the first column for a repeated name. For cells [День,
                // Интервал, A, B, A], this yields A at index 2 and B at index 3.
                val found = cells.mapIndexedNotNull { index, cell ->
                    if (index >= 2) {
                        val target = cell.selectFirst("span") ?: cell
                        val name = RegexPatterns.cellText(target)
                        if (name.isNotEmpty()) TeacherColumn(name, index) else null
                    } else {
                        null
                    }
                }.distinctBy { it.name }
                teachers = found.map { it.name }
                columns = found
                // Once this is set, later rows with the same labels skip this branch and fall
                // through to the day and time matching.
                headerParsed = true
                continue
            }

            val dayMatch = RegexPatterns.dayDate.matchEntire(col0)
            // A row that starts a day carries its time in the second cell. Other rows carry it in
            // the first.
            val timeMatch = RegexPatterns.timeRange.matchEntire(if (dayMatch != null) col1 else col0)
            if (dayMatch != null) {
                // The previous day is closed only if it collected at least one slot, so days
                // without lessons are dropped. A date that appears twice produces two DaySchedule
                // entries.
                if (currDate != null && currDayEvents != null && currDayEvents.isNotEmpty()) {
                    days.add(DaySchedule(currDate, currDayEvents.toList()))
                }
                currDate = java.time.LocalDate.parse(dayMatch.groupValues[2], RegexPatterns.dateFormatter)
                currDayEvents = mutableListOf()
            }

            if (timeMatch != null && currDayEvents != null) {
                // Rows without a day cell are shifted one column to the left
                val hasDayCell = dayMatch != null
                val timeStart = java.time.LocalTime.parse(timeMatch.groupValues[1])
                val timeEnd = java.time.LocalTime.parse(timeMatch.groupValues[2])

                val entries = mutableListOf<ScheduleEntry>()
                for (column in columns) {
                    // For a teacher at index 2, a day row reads cells[2] and a continuation row
                    // reads cells[1]. A missing cell skips that teacher for the row.
                    val cell = cells.getOrNull(if (hasDayCell) column.index else column.index - 1) ?: continue
                    val teacher = column.name
                    val text = RegexPatterns.cellText(cell)
                    val lessons: List<ScheduleEntry> = if (text.isEmpty()) {
                        emptyList()
                    } else {
                        val room = LessonPatterns.room.find(text)?.value
                        val typeMatch = LessonPatterns.type.find(text)
                        val typeText = typeMatch?.value?.trim() ?: ""
                        val type = LessonType.fromLabel(typeText)
                        // The cell text is split on the separator, and only the parts that contain
                        // a group code become separate entries.
                        val parts = RegexPatterns.separator.split(text)
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                        val groupParts = parts.filter { RegexPatterns.groupPattern.containsMatchIn(it) }
                        // With no group code, one entry keeps the whole text as raw. It omits
                        // group and subgroup, so their defaults apply.
                        if (groupParts.isEmpty()) {
                            val subject = RegexPatterns.extractSubject(text, room, typeMatch)
                            listOf(
                                ScheduleEntry(
                                    raw = text,
                                    room = room,
                                    subject = subject,
                                    type = type,
                                    teacher = teacher,
                                )
                            )
                        } else {
                            // The subject, room and type come from the whole cell and are shared
                            // by every part. raw holds only the part. Each distinct group in a
                            // part gets its own entry, so a part naming two groups gives two
                            // entries with the same subgroup.
                            val subject = RegexPatterns.extractSubject(text, room, typeMatch)
                            groupParts.flatMap { part ->
                                val groups = RegexPatterns.groupPattern.findAll(part)
                                    .map { it.value }
                                    .distinct()
                                    .toList()
                                val subgroup = LessonPatterns.subgroup.find(part)?.value
                                groups.map { group ->
                                    ScheduleEntry(part, room, group, subgroup, subject, type, teacher)
                                }
                            }
                        }
                    }
                    entries.addAll(lessons)
                }
                // Slots with no entries are not recorded, which can leave a day empty and cause it
                // to be dropped.
                if (entries.isNotEmpty()) {
                    currDayEvents!!.add(TimeSlot(timeStart, timeEnd, entries))
                }
            }
        }

        // The last open day has no following day row to close it, so it is flushed after the loop.
        if (currDate != null && currDayEvents != null && currDayEvents!!.isNotEmpty()) {
            days.add(DaySchedule(currDate!!, currDayEvents!!.toList()))
        }

        // The logging from here through the entity mapping only reports counts and the lessons of
        // one hard-coded teacher name. It does not change what is saved.
        Log.d("TeacherParserDebug", "parse: teachers=$teachers days=${days.size}")
        for (day in days) {
            Log.d("TeacherParserDebug", "  parse ${day.date}: intervals=${day.slots.size}")
            for (slot in day.slots) {
                val tracked = slot.lessons.filter { it.teacher == "Петров П.П." }
                val slotTeachers = slot.lessons.map { it.teacher }.distinct()
                Log.d(
                    "TeacherParserDebug",
                    "    slot ${slot.start}-${slot.end} total=${slot.lessons.size} petrov=${tracked.size} teachers=$slotTeachers"
                )
                for (lesson in tracked) {
                    Log.d(
                        "TeacherParserDebug",
                        "      pet: room=${lesson.room} group=${lesson.group} subj=${lesson.subject} type=${lesson.type} raw=${lesson.raw}"
                    )
                }
            }
        }

        Log.d("TeacherScheduleRepo", "syncDepartment: dept=$prepId parsedDays=${days.size}")
        for (day in days) {
            for (slot in day.slots) {
                val tracked = slot.lessons.filter { it.teacher == "Петров П.П." }
                if (tracked.isNotEmpty()) {
                    Log.d(
                        "TeacherScheduleRepo",
                        "syncDepartment: dept=$prepId date=${day.date} slot=${slot.start}-${slot.end} petLessons=${tracked.size}"
                    )
                }
            }
        }

        // Each parsed day becomes one entity keyed by its epoch day. The two leading arguments are
        // passed as 0.
        val dayEntities = days.map { TeacherDayEntity(0L, 0L, it.date.toEpochDay()) }
        // slotIndex is the slot's position within its day, and lessonIndex is the entry's position
        // within its slot. Times become minutes since midnight, so 10:20 becomes 620. Entries with
        // a null teacher are dropped, but lessonIndex still counts them, so the stored indexes can
        // skip numbers.
        val lessonEntities = days.flatMap { day ->
            day.slots.flatMapIndexed { slotIndex, slot ->
                slot.lessons.mapIndexedNotNull { lessonIndex, lesson ->
                    lesson.teacher?.let { teacher ->
                        TeacherLessonEntity(
                            0L,
                            0L,
                            day.date.toEpochDay(),
                            slotIndex,
                            slot.start.hour * 60 + slot.start.minute,
                            slot.end.hour * 60 + slot.end.minute,
                            lessonIndex,
                            lesson.raw,
                            lesson.room,
                            lesson.group,
                            lesson.subgroup,
                            lesson.subject,
                            lesson.type,
                            teacher,
                        )
                    }
                }
            }
        }
        Log.d("TeacherScheduleRepo", "syncDepartment: dept=$prepId -> lessons=${lessonEntities.size}")
        for (lesson in lessonEntities.filter { it.teacher == "Петров П.П." }) {
            Log.d(
                "TeacherScheduleRepo",
                "syncDepartment: dept=$prepId PET date=${lesson.date} slotIndex=${lesson.slotIndex} start=${lesson.startMinute} end=${lesson.endMinute} raw=${lesson.raw}"
            )
        }

        // The summary repeats the requested department and range and stamps the current wall-clock
        // time in milliseconds.
        val result = ParsedSchedule(
            0L,
            req.departmentId,
            diff,
            req.startDay,
            req.endDay,
            System.currentTimeMillis(),
        )
        // The summary, days and lessons go to the database together in one call.
        database.save(result, dayEntities, lessonEntities)
    }

    /**
     * Stored pairs are deduplicated and sorted newest start day first, and the top count pairs are
     * kept. For stored (A,10), (A,10), (B,12), (A,5) with count 2, the result is (B,12) then
     * (A,10). A count of 0 updates nothing, and a negative count makes take throw.
     */
    suspend fun refreshDepartments(count: Int) {
        val schedules = database.load()
        val keys = schedules.map { Pair(it.department, it.startDay) }
            .distinct()
            .sortedByDescending { it.second }
            .take(count)
        for ((department, startDay) in keys) {
            // The database receives the department's enum name string, not the enum itself.
            database.update(department.name, startDay)
        }
    }
}
