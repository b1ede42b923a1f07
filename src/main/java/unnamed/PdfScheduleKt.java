/*
 * Turns the bytes of a schedule PDF into a list of DaySchedule. Each page is processed by
 * SvgPageRenderer to find three column layouts, and TextExtractor supplies positioned text items.
 * Cells are tied together by vertical centre: time cells to day cells, then type cells to time
 * cells. The type text is then split by regex into ScheduleEntry values. A group name set by group
 * rows carries across rows and pages, and the page's SVG, with text markers added, is written to
 * the log.
 */
package unnamed;

import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PdfScheduleKt {

    /**
     * Both formatters are built once and shared by parseDate and the time-slot parsing.
     */
    public static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("");
    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("");

    /**
     * Any parse failure is wrapped in ParseFailure and then mapped to null, so callers get null
     * instead of an exception.
     */
    public static LocalDate parseDate(String str) {
        Object parsed;
        try {
            parsed = LocalDate.parse(str, dateFormatter);
        } catch (Throwable err) {
            parsed = new ParseFailure(err);
        }
        return (LocalDate) (parsed instanceof ParseFailure ? null : parsed);
    }

    /**
     * Load failures are logged and rethrown. Errors after loading are logged, and the days
     * gathered so far are returned. The document is closed in both cases.
     */
    public static ArrayList parseSchedule(byte[] buffer) throws IOException {
        Log.d("PDF-SCHEDULE", "Parsing " + buffer.length + " bytes");

        PDDocument doc;
        try {
            doc = PDDocument.load(buffer);
        } catch (Throwable err) {
            Log.e("PDF-SCHEDULE", "PDDocument.load failed", err);
            throw err;
        }

        ArrayList scheduleList = new ArrayList<>();

        try {
            int pageCount = doc.getNumberOfPages();
            int page = 0;
            // Lives outside the page loop. Once a group row sets it, each later entry is checked
            // against it until another group row replaces it.
            String groupName = null;

            while (page < pageCount) {
                Log.v("PDF-SCHEDULE", "============ Page " + page + " ============");
                PDPage pdPage = doc.getPage(page);
                SvgPageRenderer svg = new SvgPageRenderer(pdPage);
                StringBuilder builder = svg.svgLines;
                svg.processPage(pdPage);
                ArrayList columns = svg.detectColumns();
                if (columns.size() != 3) {
                    // Any other count ends the whole parse. The outer catch logs it, and days from
                    // earlier pages are still returned.
                    throw new RuntimeException("Found columns: " + columns.size() + "/3");
                }

                TextExtractor textExtractor = new TextExtractor();
                // getPage takes a zero-based index, but setStartPage and setEndPage are one-based.
                // Incrementing here makes all three refer to the same page, and later log tags use
                // the one-based number.
                page++;
                textExtractor.setStartPage(page);
                textExtractor.setEndPage(page);
                textExtractor.getText(doc);
                ArrayList textItems = textExtractor.getItems();
                for (Object element : textItems) {
                    TextItem textItem = (TextItem) element;
                    // Debug overlay: every extracted item is added to the page's SVG as a label
                    // and a red dot.
                    builder.append("<text x='" + textItem.x + "" + textItem.y + "'>" + textItem.text + "</text>");
                    builder.append('\n');
                    builder.append("<circle cx='" + textItem.x + "" + textItem.y + "' r='1' fill='red'/>");
                    builder.append('\n');
                }

                // Columns are taken in the order detectColumns returns them: day, start time,
                // type.
                TextColumn colDay = (TextColumn) columns.get(0);
                TextColumn colStart = (TextColumn) columns.get(1);
                TextColumn colItem = (TextColumn) columns.get(2);
                Log.v("PDF-SCHEDULE", "Days:  " + colDay.items.size());
                Log.v("PDF-SCHEDULE", "Times: " + colStart.items.size());
                Log.v("PDF-SCHEDULE", "Types: " + colItem.items.size());

                Iterator it = colDay.items.iterator();
                while (it.hasNext()) {
                    TextBox dayCell = (TextBox) it.next();

                    List dayWords = Strings.split(textInBox(textItems, dayCell), new char[]{});
                    if (dayWords.size() == 1) {
                        Log.v("PDF-SCHEDULE", "day.first(): " + Lists.first(dayWords));
                    }
                    // an empty day cell starts a group, named by the first type cell in its row
                    if (dayWords.size() == 1 && EqualsUtil.areEqual(Lists.first(dayWords), "")) {
                        // Takes the first type box centred inside the day cell. Without one the
                        // row is skipped and the current group is kept.
                        TextBox head = (TextBox) Lists.firstOrNull(itemsInColumn(colItem, dayCell));
                        if (head == null) {
                            continue;
                        }
                        groupName = textInBox(textItems, head);
                        Log.v("PDF-SCHEDULE", "Group: " + groupName);
                        continue;
                    }
                    // A day row must split into exactly two words, the second of which is parsed
                    // as the date.
                    if (dayWords.size() != 2) {
                        Log.w("PDF-SCHEDULE", "Day data is not in format <day> <date>: " + dayWords);
                        continue;
                    }
                    LocalDate date = parseDate((String) dayWords.get(1));
                    if (date == null) {
                        // Rows with an unparsable date are dropped together with their time slots.
                        continue;
                    }

                    ArrayList timeSlotList = new ArrayList<>();
                    Log.v("PDF-SCHEDULE", "############################## " + dayWords + " ############################## ");
                    Iterator slotIterator = itemsInColumn(colStart, dayCell).iterator();

                    while (slotIterator.hasNext()) {
                        TextBox timeBox = (TextBox) slotIterator.next();
                        String timePeriod = textInBox(textItems, timeBox);
                        List bounds = Strings.split(timePeriod, new char[]{});
                        // Needs exactly a start part and an end part; anything else drops the
                        // slot.
                        if (bounds.size() != 2) {
                            continue;
                        }

                        Object startTime;
                        try {
                            startTime = LocalTime.parse((String) bounds.get(0), timeFormatter);
                        } catch (Throwable err) {
                            startTime = new ParseFailure(err);
                        }
                        if (startTime instanceof ParseFailure) {
                            startTime = null;
                        }
                        // A failed parse has already become null by this point, so the slot is
                        // skipped.
                        LocalTime startFinal = (LocalTime) startTime;
                        if (startFinal == null) {
                            continue;
                        }

                        Object endTime;
                        try {
                            endTime = LocalTime.parse((String) bounds.get(1), timeFormatter);
                        } catch (Throwable err) {
                            endTime = new ParseFailure(err);
                        }
                        if (endTime instanceof ParseFailure) {
                            endTime = null;
                        }
                        LocalTime endValue = (LocalTime) endTime;
                        if (endValue == null) {
                            continue;
                        }

                        ArrayList scheduleEntryArrayList = new ArrayList<>();
                        Log.v("PDF-SCHEDULE", "=== " + timePeriod + " ===");

                        for (Object typeBox : itemsInColumn(colItem, timeBox)) {
                            String cellText = textInBox(textItems, (TextBox) typeBox);
                            Log.v("PDF-SCHEDULE", "- " + cellText);
                            Iterator matches = Regexes.findAll(SchedulePatterns.entryPattern(), cellText).iterator();
                            int lastMatchEndIndex = 0;
                            int matchCount = 0;
                            while (matches.hasNext()) {
                                RegexMatch match = (RegexMatch) matches.next();
                                matchCount++;
                                // Each subject runs from the end of the previous match through the
                                // end of this one. For example, matches ending at indices 9 and 20
                                // give [0,10) and [10,21). Text after the last match is not used.
                                String subject = cellText.substring(lastMatchEndIndex, match.range().last + 1);
                                lastMatchEndIndex = match.range().last + 1;
                                // findAll matches are ordered and don't overlap, so the subject
                                // ends with this suffix.
                                String suffix = match.value();
                                List typeMatches = Sequences.toList(
                                        Regexes.findAll(SchedulePatterns.lessonTypePattern(), subject));
                                if (typeMatches.isEmpty()) {
                                    // No lesson type was found, so only the subject and suffix are
                                    // kept.
                                    scheduleEntryArrayList.add(new ScheduleEntry(subject, suffix, null, null, null, null,
                                            null, 252));
                                } else {
                                    // The teacher is the trimmed text before the first type match,
                                    // and the type comes from that same match. The room is the
                                    // text between the last type match and the suffix.
                                    String teacher = Strings.trim(subject.substring(0,
                                            ((RegexMatch) Lists.first(typeMatches)).range().getFirst())).toString();
                                    String typeText = Strings.trim(((RegexMatch) Lists.first(typeMatches)).value())
                                            .toString();
                                    LessonType type = LessonTypeParser.parse(typeText);
                                    String room = Strings.trim(subject.substring(
                                            ((RegexMatch) Lists.last(typeMatches)).range().last + 1,
                                            subject.length() - suffix.length())).toString();
                                    Log.d("PDF-SCHEDULE", teacher + " " + groupName);
                                    String subgroup;
                                    // The group name is stripped only when a comma or space
                                    // follows it, and the substring skips the name plus that one
                                    // character. For example, group "A" and teacher "A, B" leave
                                    // "B".
                                    if (groupName != null
                                            && (StringPrefixes.startsWith(teacher, groupName + ",")
                                            || StringPrefixes.startsWith(teacher, groupName + " "))) {
                                        teacher = Strings.trim(teacher.substring(groupName.length() + 1)).toString();
                                        // A subgroup found in the remaining text is moved out of
                                        // the teacher string into its own field.
                                        RegexMatch subgroupMatch = Regexes.find(SchedulePatterns.subgroupPattern(), teacher);
                                        if (subgroupMatch != null) {
                                            subgroup = Strings.trim(subgroupMatch.value()).toString();
                                            teacher = Strings.trim(Strings.removeRange(teacher, subgroupMatch.range())
                                                    .toString()).toString();
                                        } else {
                                            subgroup = null;
                                        }
                                    } else {
                                        subgroup = null;
                                    }
                                    scheduleEntryArrayList.add(new ScheduleEntry(subject, suffix, null, subgroup, teacher,
                                            type, room, 132));
                                }
                            }

                            // A type cell with no entry match is kept as one entry that holds its
                            // whole text.
                            if (matchCount == 0) {
                                scheduleEntryArrayList.add(new ScheduleEntry(cellText, null, null, null, null, null, null,
                                        254));
                            }
                        }

                        // The slot is added even when it has no entries.
                        timeSlotList.add(new TimeSlot(startFinal, endValue, scheduleEntryArrayList));
                    }

                    // The day is added even when none of its time slots survived.
                    scheduleList.add(new DaySchedule(date, timeSlotList));
                }

                ArrayList visibleItems = new ArrayList<>();
                for (Object element : textItems) {
                    // Zero-width items are left out of the coordinate log.
                    if (((TextItem) element).getWidth() == 0.0F) {
                        continue;
                    }
                    visibleItems.add(element);
                }
                for (Object element : visibleItems) {
                    TextItem textItem = (TextItem) element;
                    Log.v("PDF-SCHEDULE",
                            Floats.format(textItem.x) + "\t" + Floats.format(textItem.y) + "\t" + textItem.text);
                }

                Log.v("PDF-SVG", "====");
                Log.v("PDF-SVG-" + page, "====");
                Iterator svgIterator = Strings.splitBy(svg.buildSvg(), new String[]{"\n"}).iterator();
                while (svgIterator.hasNext()) {
                    String line = (String) svgIterator.next();
                    // Longer lines are logged only as their length. Every line goes both to a
                    // shared tag and to a per-page tag.
                    if (line.length() > 250) {
                        Log.v("PDF-SVG", "length: " + line.length());
                        Log.v("PDF-SVG-" + page, "length: " + line.length());
                        continue;
                    }
                    Log.v("PDF-SVG", line);
                    Log.v("PDF-SVG-" + page, line);
                }
            }
        } catch (Exception err) {
            Log.e("PDF-SCHEDULE", "Parsing error", err);
            err.printStackTrace();
        } finally {
            // Runs after the page loop, whether it finished or stopped on an error.
            doc.close();
        }

        Log.v("PDF-SCHEDULE", "Days extracted: " + scheduleList);
        return scheduleList;
    }

    /* get text in text box */
    public static final String textInBox(ArrayList itemsList, TextBox textBox) {
        // Horizontal bounds include both edges, while vertical bounds include the top but not the
        // bottom. Matches keep the order of itemsList.
        ArrayList destinationList = new ArrayList<>();
        for (Object element : itemsList) {
            TextItem it = (TextItem) element;
            if (textBox.left <= it.x && it.x <= textBox.left + textBox.width
                    && textBox.top <= it.y && it.y < textBox.top + textBox.height) {
                destinationList.add(element);
            }
        }

        StringBuilder builder = new StringBuilder();
        for (Object element : destinationList) {
            // Joins with single spaces, so a box with no items yields an empty string.
            if (builder.length() != 0) {
                builder.append(' ');
            }
            builder.append(((TextItem) element).text);
        }
        return builder.toString();
    }

    // boxes of the column whose vertical centre lies within the given box
    public static final ArrayList itemsInColumn(TextColumn items, TextBox box) {
        ArrayList result = new ArrayList<>();
        for (Object element : items.items) {
            TextBox item = (TextBox) element;
            // The range is half-open and only the centre counts. A box with top 100 and height 20
            // takes centres from 100 up to, but not including, 120.
            float center = item.top + item.height / 2.0F;
            if (box.top <= center && center < box.top + box.height) {
                result.add(element);
            }
        }
        return result;
    }

}
