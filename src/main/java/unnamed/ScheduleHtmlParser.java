/*
 * Scans an HTML page read from a stream and collects schedule groups and report date ranges into a
 * ScheduleData. parseSchedule reads 8192-char chunks into one buffer and walks its "<div" and "<a"
 * tags in order: a faculty div sets the faculty name that later group divs carry, a group-period
 * div adds a GroupEntry with its period id and text, and the text of tags and between tags goes to
 * addPeriods. addPeriods matches report PDF paths and files each date range under its group id and
 * season in the shared periods map. Incomplete parts stay in the buffer for the next chunk, and
 * consumed text is deleted to bound memory.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ScheduleHtmlParser {
    public static final RegexPatterns reportPathPattern;
    public static final RegexPatterns groupPeriodIdPattern;

    static {
        // Captures a group id of at least four digits, a season digit 1 or 2, and two 8-digit
        // parts that addPeriods passes to DateRange as start and end.
        reportPathPattern = new RegexPatterns("/reports/schedule/Group/(\\d{4,})_([12])_(\\d{8})_(\\d{8})\\.pdf");
        // Captures the numeric id from a data-grp_period_id attribute in a group div's opening
        // tag.
        groupPeriodIdPattern = new RegexPatterns("data-grp_period_id=\"(\\d+)\"");
    }

    public static ScheduleData parseSchedule(InputStream inputStream) {
        try {
            Charset charset = CharsetConstants.DEFAULT;
            Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
            char[] buffer = new char[8192];
            StringBuilder sb = new StringBuilder(16384);
            ArrayList groups = new ArrayList();
            HashMap periods = new HashMap();
            // Current faculty name; it persists across chunks until the next non-blank faculty
            // div, so a group that comes before any faculty div gets the empty string.
            String faculty = "";

            while (true) {
                int read = bufferedReader.read(buffer);
                if (read < 0) {
                    // At end of stream, anything still held in sb, such as a tag without its '>'
                    // or a div without its "</div>", is not parsed.
                    return new ScheduleData(groups, periods);
                }
                sb.append(buffer, 0, read);
                restart:
                while (true) {
                    // Scan positions are relative to sb, so each pass over a trimmed buffer starts
                    // again at 0.
                    int position = 0;
                    mainloop:
                    while (position < sb.length()) {
                        // The earliest "<div" or "<a" wins. "<a" also matches longer tag names
                        // starting with "a". Text before it is only searched for report paths, once.
                        int tagStart = sb.indexOf("<div", position);
                        int linkStart = sb.indexOf("<a", position);
                        if (tagStart < 0) {
                            tagStart = linkStart;
                        } else if (linkStart >= 0) {
                            tagStart = Math.min(tagStart, linkStart);
                        }
                        if (tagStart >= 0) {
                            if (tagStart > position) {
                                addPeriods(periods, sb.substring(position, tagStart));
                                // The text is searched once: a tag that waits for the next chunk
                                // is kept from here.
                                position = tagStart;
                            }
                            // find the closing '>' of the tag, skipping quoted attribute values
                            int tagClose = tagStart;
                            // quote holds the open quote character, or 0 outside quotes, so a '>'
                            // inside an attribute value does not end the tag.
                            char quote = 0;
                            while (true) {
                                if (tagClose >= sb.length()) {
                                    tagClose = -1;
                                    break;
                                }
                                char ch = sb.charAt(tagClose);
                                if (quote != 0) {
                                    if (ch == quote) {
                                        quote = 0;
                                    }
                                } else if (ch != '\"' && ch != '\'') {
                                    if (ch == '>') {
                                        break;
                                    }
                                } else {
                                    quote = ch;
                                }
                                tagClose++;
                            }
                            // No closing '>' yet: keep the tag from position (its start) and wait
                            // for the next chunk.
                            if (tagClose < 0) break mainloop;
                            int tagEnd = tagClose + 1;
                            String tag = sb.substring(tagStart, tagEnd);
                            // Both kinds need an opening "<div" and the exact class attribute
                            // text; a div whose class attribute holds other text, or an "<a" tag,
                            // is only searched for report paths.
                            boolean isFaculty = StringMatching.startsWith(tag, "<div", false) && Strings.contains(tag, "class=\"fak_name\"");
                            boolean isGroup = StringMatching.startsWith(tag, "<div", false) && Strings.contains(tag, "class=\"grpPeriod\"");
                            if (isFaculty || isGroup) {
                                // The div's content ends at the first "</div>" after the tag, so a
                                // nested div cuts it short; without one in the buffer, parsing
                                // waits for more input.
                                int closeIndex = sb.indexOf("</div>", tagEnd);
                                if (closeIndex < 0) break mainloop;
                                // Only the opening tag is searched for report paths; the content
                                // up to "</div>" is skipped.
                                addPeriods(periods, tag);
                                String inner = sb.substring(tagEnd, closeIndex);
                                if (isFaculty) {
                                    String name = Strings.trim(inner).toString();
                                    // A blank faculty div keeps the previous faculty.
                                    if (name.length() > 0) {
                                        faculty = HtmlCleaner.normalize(name);
                                    }
                                } else {
                                    RegexMatch match = RegexPatterns.find(groupPeriodIdPattern, tag);
                                    // A group div without the id attribute adds nothing.
                                    if (match != null) {
                                        String periodId = Strings.clean((String) ((MatchGroupList) match.groupValues()).get(1));
                                        // The group's text is the content with tags removed by
                                        // HtmlCleaner.tagPattern, then trimmed.
                                        groups.add(new GroupEntry(periodId, Strings.trim(HtmlCleaner.tagPattern.replace(inner, "")).toString(), faculty));
                                    }
                                }
                                // 6 is the length of "</div>", so scanning resumes right after it.
                                position = closeIndex + 6;
                            } else {
                                addPeriods(periods, tag);
                                position = tagEnd;
                            }
                            // Past 65536 consumed chars, the consumed prefix is deleted and the
                            // scan restarts at 0 on the same buffer, without reading more input.
                            if (position > 65536) {
                                sb.delete(0, position);
                                continue restart;
                            }
                        } else {
                            // The text left is searched before it is dropped; a partial tag holds
                            // no report path.
                            addPeriods(periods, sb.substring(position));
                            // keep a trailing partial "<div" or "<a" for the next chunk
                            for (; position < sb.length(); position++) {
                                if (sb.charAt(position) == '<') {
                                    String tail = sb.subSequence(position, sb.length()).toString();
                                    // The hashCode checks followed by equals match the tail
                                    // exactly against "<", "<a", "<d" and "<di"; any other '<'
                                    // fragment, e.g. "<sp", is dropped with the rest of the text.
                                    int hashCode = tail.hashCode();
                                    if (hashCode == 60) {
                                        if (tail.equals("<")) break mainloop;
                                    } else if (hashCode == 1957) {
                                        if (tail.equals("<a")) break mainloop;
                                    } else if (hashCode == 1960) {
                                        if (tail.equals("<d")) break mainloop;
                                    } else if (hashCode == 60865 && tail.equals("<di")) {
                                        break mainloop;
                                    }
                                }
                            }
                            position = sb.length();
                            break mainloop;
                        }
                    }
                    // Deletes what was consumed so the next chunk is appended after any kept
                    // partial tag.
                    if (position > 0 && position <= sb.length()) {
                        sb.delete(0, position);
                    }
                    // If the buffer still grows past 1048576 chars, e.g. from a div whose "</div>"
                    // never arrives, only the last 65536 chars are kept and the scan resumes
                    // partway through the text.
                    if (sb.length() > 1048576) {
                        sb.delete(0, sb.length() - 65536);
                    }
                    break;
                }
            }
        } catch (Throwable throwable) {
            // The generic call lets the original throwable, including an IOException from read,
            // propagate unwrapped; sneakyThrow never returns, and writing it as a throw keeps the
            // compiler satisfied.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * For each report path in text, appends a DateRange to the list for its group id and season;
     * season digit "1" maps to AUTUMN and any other digit, which the pattern limits to "2", maps
     * to SPRING. A new group id gets a map with empty lists for both seasons, and a path seen
     * twice is added twice.
     */
    public static final void addPeriods(HashMap periods, String text) {
        SequenceIterator iterator = new SequenceIterator(RegexPatterns.findAll(reportPathPattern, text));
        while (iterator.hasNext()) {
            RegexMatch match = (RegexMatch) iterator.next();
            String groupId = (String) ((MatchGroupList) match.groupValues()).get(1);
            boolean autumn = EqualsUtil.areEqual(((MatchGroupList) match.groupValues()).get(2), "1");
            Period season = autumn ? Period.AUTUMN : Period.SPRING;
            DateRange dateRange = new DateRange((String) ((MatchGroupList) match.groupValues()).get(3), (String) ((MatchGroupList) match.groupValues()).get(4));
            Object byPeriod = periods.get(groupId);
            if (byPeriod == null) {
                byPeriod = MapUtil.mapOfPairs(new Pair[]{new Pair(Period.AUTUMN, new ArrayList()), new Pair(Period.SPRING, new ArrayList())});
                periods.put(groupId, byPeriod);
            }
            Map map = (Map) byPeriod;
            Object ranges = map.get(season);
            // Covers a map that lacks the season key.
            if (ranges == null) {
                ranges = new ArrayList();
                map.put(season, ranges);
            }
            ((List) ranges).add(dateRange);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
