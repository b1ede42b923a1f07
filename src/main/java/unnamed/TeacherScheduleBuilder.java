/*
 * Builds a teacher's schedule for a date range from stored day records and lesson rows. Days
 * inside the range are sorted and deduplicated by epoch day. Lessons are bucketed by day and then
 * by start minute, and each bucket becomes a time slot whose entries carry a short department
 * label. The result is null when no day falls in the range, and days without lessons still appear
 * with no slots.
 */
package unnamed;

import android.util.Log;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class TeacherScheduleBuilder extends SuspendLambda implements Function3 {

    // ── Контекст: захваченные переменные ─────────────────────────────────
    public final TeacherScheduleRepository repository;
    public final SchoolPeriod             dateRange;

    // ── Состояние coroutine ───────────────────────────────────────────────
    public List days;
    public List lessonRows;

    @Override
    public final Object invoke(Object daysArg, Object lessonRowsArg, Object continuation) {
        // Each call works on a fresh instance, so the days and lesson rows of one run never reach
        // another.
        TeacherScheduleBuilder next = new TeacherScheduleBuilder(repository, dateRange, (Continuation) continuation);
        next.days = (List) daysArg;
        next.lessonRows = (List) lessonRowsArg;
        return next.invokeSuspend(Unit.INSTANCE);
    }

    public TeacherScheduleBuilder(TeacherScheduleRepository repository, SchoolPeriod dateRange, Continuation continuation) {
        super(3, continuation);
        this.repository = repository;
        this.dateRange = dateRange;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Iterable days = this.days;
        Iterable lessonRows = this.lessonRows;
        // A failure passed in on resumption is rethrown before any work, and the Unit passed by
        // invoke never throws here.
        ResultKt.throwOnFailure(result);

        final DateTimeFormatter df = TeacherScheduleRepository.dateFormat;

        // Фильтруем только дни из запрошенного диапазона
        List daysInRange = new ArrayList();

        for (Object element : days) {
            // Both bounds are inclusive and compared as epoch days, so a day equal to the range
            // end is kept.
            if (((DayEntity) element).epochDay >= dateRange.start.toEpochDay()
                    && ((DayEntity) element).epochDay <= dateRange.end.toEpochDay()) {
                daysInRange.add(element);
            }
        }

        if (daysInRange.isEmpty()) {
            return null;
        }
        Map byDay = new LinkedHashMap();

        // Rows are keyed by lesson.dayId in first-seen order. The per-day lookup below uses the
        // day's epochDay as the key, so a row reaches a day only when its dayId equals that epoch
        // day.
        for (Object row : lessonRows) {
            Long dayId = ((LessonRow) row).lesson.dayId;
            List dayRows = (List) byDay.get(dayId);
            if (dayRows == null) {
                dayRows = new ArrayList();
                byDay.put(dayId, dayRows);
            }
            dayRows.add(row);
        }

        Iterable sortedDays = Lists.sortedWith(daysInRange, new SortComparator(24));

        Set seenDates = new HashSet();
        List uniqueDays = new ArrayList();

        for (Object object : sortedDays) {
            long epochDay = ((DayEntity) object).epochDay;
            // HashSet.add returns false for an epoch day already seen, so only the first record
            // per date in sorted order is kept.
            if (seenDates.add(epochDay)) {
                uniqueDays.add(object);
            }
        }

        List daySchedules = new ArrayList(Iterables.sizeOf(uniqueDays));

        for (DayEntity day : (Iterable<DayEntity>) uniqueDays) {
            long dayEpoch = day.epochDay;
            List dayLessons = (List) byDay.get(dayEpoch);
            if (dayLessons == null) {
                dayLessons = Empty.INSTANCE;
            }
            int totalCount = dayLessons.size();
            Map groupedByStart = new LinkedHashMap();
            Iterator lessonIterator = dayLessons.iterator();

            while (lessonIterator.hasNext()) {
                LessonRow join = (LessonRow) lessonIterator.next();
                Integer startMinutes = join.lesson.startMinutes;
                List startGroup = (List) groupedByStart.get(startMinutes);
                if (startGroup == null) {
                    startGroup = new ArrayList();
                    groupedByStart.put(startMinutes, startGroup);
                }
                startGroup.add(join);
            }

            // TreeMap orders the slots by ascending start minute, whereas the LinkedHashMap keeps
            // input order, which is what the log line below prints.
            Map sortedStarts = new TreeMap(groupedByStart);
            String tag = "TeacherScheduleRepo";
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("build: date=").append(dayEpoch).append(" totalLessons=").append(totalCount).append(" groupedByStart=").append(Lists.describe(groupedByStart.keySet()));
            Log.d(tag, logBuilder.toString());
            List timeSlots = new ArrayList(sortedStarts.size());

            for (Map.Entry next : (Set<Map.Entry>) sortedStarts.entrySet()) {
                Integer startMinutes = (Integer) next.getKey();
                List slotRows = (List) next.getValue();
                // The slot's end time comes from its first row only, and end times of the other
                // rows in the same start group are only logged.
                LessonEntity2 firstLesson = ((LessonRow) Lists.first(slotRows)).lesson;
                List timeRanges = new ArrayList(Iterables.sizeOf(slotRows));
                Iterator rowIterator = slotRows.iterator();

                while (rowIterator.hasNext()) {
                    LessonEntity2 rowLesson = ((LessonRow) rowIterator.next()).lesson;
                    timeRanges.add(rowLesson.startMinutes + "-" + rowLesson.endMinutes);
                }

                List uniqueEndTimes = Lists.toList(Lists.distinct(timeRanges));
                List teachers = new ArrayList(Iterables.sizeOf(slotRows));
                rowIterator = slotRows.iterator();

                while (rowIterator.hasNext()) {
                    teachers.add(((LessonRow) rowIterator.next()).lesson.teacher);
                }

                List uniqueTeachers = Lists.toList(Lists.distinct(teachers));
                String slotMessage = "build: date=" + dayEpoch + " start=" + startMinutes + " firstEnd=" + firstLesson + ".end times=" + uniqueEndTimes + " teachers=" + uniqueTeachers;
                Log.d("TeacherScheduleRepo", slotMessage);
                // Minutes since midnight become a time: 510 gives 8:30 and 600 gives 10:00. Values
                // of 1440 or more make LocalTime.of throw DateTimeException.
                LocalTime start = LocalTime.of(startMinutes.intValue() / 60, startMinutes.intValue() % 60);
                int endMinutes = firstLesson.endMinutes;
                LocalTime end = LocalTime.of(endMinutes / 60, endMinutes % 60);
                // Entries within a slot follow SortComparator(25) rather than input order.
                Iterable sortedRows = Lists.sortedWith(slotRows, new SortComparator(25));
                List entries = new ArrayList(Iterables.sizeOf(sortedRows));
                String departmentPrefix = "\u043a\u0430\u0444. ";
                Iterator sortedIterator = sortedRows.iterator();

                while (sortedIterator.hasNext()) {
                    Object rowObject = sortedIterator.next();
                    LessonEntity2 lesson = ((LessonRow) rowObject).lesson;
                    String subject = lesson.subject;
                    String room = lesson.room;
                    String groupName = lesson.groupName;
                    String info = lesson.info;
                    String comment = lesson.comment;
                    LessonType type = lesson.type;
                    String teacher = lesson.teacher;
                    String kafId = ((LessonRow) rowObject).departmentId;
                    String kafName = ((LessonRow) rowObject).departmentName;

                    // A display name found in repository.departments wins. Otherwise one is
                    // derived from the row's department name, or built from the prefix and id when
                    // that name is null.
                    String kafDisplayName = (String) repository.departments.get(kafId);
                    if (kafDisplayName == null) {
                        if (kafName == null) {
                            kafDisplayName = Labels.prefixed(departmentPrefix, kafId);
                        } else {
                            // Two fixed prefixes are removed in turn, the text is shortened at "
                            // (" through Strings.trimAfter, and what remains is split on single
                            // spaces.
                            String withoutPrefix = Strings.removePrefix(kafName,
                                    "\u041a\u0430\u0444\u0435\u0434\u0440\u0430 ");
                            String withoutLowerPrefix = Strings.removePrefix(withoutPrefix,
                                    "\u043a\u0430\u0444\u0435\u0434\u0440\u0430 ");
                            String shortName = Strings.trimAfter(withoutLowerPrefix,
                                    " (");
                            Iterable words = Strings.split(shortName, new String[]{" "});
                            List keptWords = new ArrayList();
                            Iterator wordIterator = words.iterator();

                            while (wordIterator.hasNext()) {
                                Object wordObject = wordIterator.next();
                                String word = (String) wordObject;
                                // Blank pieces left by repeated spaces are dropped, and so is one
                                // fixed word.
                                if (!Strings.isBlank(word) && !word.equals(
                                        "\u0438")) {
                                    keptWords.add(wordObject);
                                }
                            }

                            // Each kept word is passed through NameCleaner(12), and the results
                            // are joined with no separator.
                            String abbreviation = Lists.joinToString(keptWords, "",
                                    null, null, new NameCleaner(12), 30);
                            // If nothing is left, the fallback is the same prefix-and-id label
                            // used for a null name. Derived names are not stored back into
                            // repository.departments, so the work repeats for each entry.
                            if (Strings.isBlank(abbreviation)) {
                                abbreviation = Labels.prefixed(departmentPrefix, kafId);
                            }
                            kafDisplayName = abbreviation;
                        }
                    }

                    entries.add(new ScheduleEntry(subject, room, groupName, info, comment, type, teacher, kafDisplayName));
                }
                timeSlots.add(new TimeSlot(start, end, entries));
            }

            LocalDate date = LocalDate.ofEpochDay(dayEpoch);

            daySchedules.add(new DaySchedule(Objects.requireNonNull(date), timeSlots));
        }

        // The result keeps the requested range even when only some of its days had records.
        return new TeacherSchedule(this.dateRange, daySchedules);
    }
}
