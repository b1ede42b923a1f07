package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class HtmlScheduleParser {

    public static final RegexPatterns fakNamePattern = new RegexPatterns(
            "<div[^>]*class=\"fak_name\"");

    static {
        Pattern.compile("data-fak_id=\"(\\d+)\"");
    }

    public static final RegexPatterns kafPeriodPattern = new RegexPatterns(
            "<div[^>]*class=\"kafPeriod\"");

    public static final RegexPatterns kafPeriodIdPattern = new RegexPatterns(
            "data-kaf_period_id=\"(\\d+)\"");

    public static final RegexPatterns schedulePattern = new RegexPatterns(
            "href=\"/reports/schedule/prepod/(\\d+)_([12])_(\\d{8})_(\\d{8})\\.html\"");

    public static final RegexPatterns tagPattern = new RegexPatterns(
            "<[^>]*>");

    public static ParseResult parse(InputStream stream) {
        try {

            stream.getClass();

            InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8);

            BufferedReader bufferedReader = new BufferedReader(reader, 8192);

            char[] buffer = new char[8192];

            StringBuilder builder = new StringBuilder(16384);

            ArrayList<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();

            HashMap<String, Map<Department, List<DateRange>>> schedules = new HashMap<String, Map<Department, List<DateRange>>>();

            String lastFakName = "";

            while (true) {

                int read = bufferedReader.read(buffer);

                if (read < 0) {
                    return new ParseResult(entries, schedules);
                }

                builder.append(buffer, 0, read);

                restart:
                while (true) {

                    int position = 0;

                    findTags: {

                        while (position < builder.length()) {

                            int divStart = builder.indexOf("<div", position);

                            int anchorStart = builder.indexOf("<a", position);

                            int tagStart;

                            if (divStart < 0) {
                                tagStart = anchorStart;
                            } else if (anchorStart < 0) {
                                tagStart = divStart;
                            } else {
                                tagStart = Math.min(divStart, anchorStart);
                            }

                            if (tagStart >= 0) {

                                if (tagStart > position) {
                                    String before = builder.substring(position, tagStart);
                                    before.getClass();
                                    collectSchedule(schedules, before);
                                    // Searched once: a tag that waits for more input is kept from
                                    // its start.
                                    position = tagStart;
                                }

                                // Find the closing '>' of the tag, ignoring any inside quoted attribute values.
                                int tagEnd = -1;
                                char quoteChar = '\u0000';
                                int scan = tagStart;

                                while (scan < builder.length()) {

                                    char current = builder.charAt(scan);

                                    if (quoteChar != '\u0000') {

                                        if (current == quoteChar) {
                                            quoteChar = '\u0000';
                                        }

                                    } else if (current == '\"' || current == '\'') {

                                        quoteChar = current;

                                    } else if (current == '>') {

                                        tagEnd = scan;
                                        break;
                                    }

                                    scan = scan + 1;
                                }

                                if (tagEnd < 0) {
                                    break findTags;
                                }

                                String tag = builder.substring(tagStart, tagEnd + 1);

                                tag.getClass();

                                boolean isDiv = StringPredicates.startsWith(
                                        tag,
                                        "<div",
                                        false);

                                boolean isFak = false;

                                if (isDiv) {
                                    fakNamePattern.getClass();
                                    isFak = fakNamePattern.pattern.matcher(tag).find();
                                }

                                boolean isKafPeriod = false;

                                if (isDiv) {
                                    kafPeriodPattern.getClass();
                                    isKafPeriod = kafPeriodPattern.pattern.matcher(tag).find();
                                }

                                if (isFak || isKafPeriod) {

                                    int closeDiv = builder.indexOf("</div>", tagEnd + 1);

                                    if (closeDiv < 0) {
                                        break findTags;
                                    }

                                    collectSchedule(schedules, tag);

                                    String inner = builder.substring(tagEnd + 1, closeDiv);

                                    if (isFak) {

                                        inner.getClass();

                                        String stripped = tagPattern.replace(inner, "");

                                        String cleaned = Strings.trim(stripped).toString();

                                        if (cleaned.length() > 0) {
                                            lastFakName = HtmlUtil.unescape(cleaned);
                                        }

                                    } else {

                                        MatchResult idMatch = RegexPatterns.find(
                                                kafPeriodIdPattern,
                                                tag);

                                        if (idMatch != null) {

                                            String groupTitle = Strings.toTitleCase(
                                                    (String) ((MatchGroups) idMatch.groups()).get(1));

                                            inner.getClass();

                                            String stripped = tagPattern.replace(inner, "");

                                            String room = Strings.trim(stripped).toString();

                                            entries.add(new ScheduleEntry(groupTitle, room, lastFakName));
                                        }
                                    }

                                    position = closeDiv + 6;

                                } else {

                                    collectSchedule(schedules, tag);
                                    position = tagEnd + 1;
                                }

                                // Drop consumed text early and rescan from the start of the buffer.
                                if (position > 65536) {
                                    builder.delete(0, position);
                                    continue restart;
                                }

                            } else {

                                // The text left is searched before it is dropped.
                                collectSchedule(schedules, builder.substring(position));

                                // A trailing fragment that may begin a tag is kept for the next read.
                                while (position < builder.length()) {

                                    if (builder.charAt(position) == '<') {

                                        String suffix = builder.subSequence(position, builder.length()).toString();
                                        int hash = suffix.hashCode();
                                        boolean partialTag;

                                        if (hash == 60) {
                                            partialTag = suffix.equals("<");
                                        } else if (hash == 1957) {
                                            partialTag = suffix.equals("<a");
                                        } else if (hash == 1960) {
                                            partialTag = suffix.equals("<d");
                                        } else {
                                            partialTag = hash == 60865 && suffix.equals("<di");
                                        }

                                        if (partialTag) {
                                            break findTags;
                                        }
                                    }

                                    position = position + 1;
                                }

                                position = builder.length();
                            }
                        }
                    }

                    if (position > 0 && position <= builder.length()) {
                        builder.delete(0, position);
                    }

                    if (builder.length() > 1048576) {
                        builder.delete(0, builder.length() - 65536);
                    }

                    break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void collectSchedule(HashMap<String, Map<Department, List<DateRange>>> schedules, String text) {

        MatchSequence matches = RegexPatterns.findAll(schedulePattern, text);

        SequenceIterator iterator = new SequenceIterator(matches);

        while (iterator.hasNext()) {

            MatchResult match = (MatchResult) iterator.next();
            MatchResult result = match;

            String groupId = (String) ((MatchGroups) result.groups()).get(1);
            boolean isAutumn = EqualsUtil.equal(((MatchGroups) result.groups()).get(2), "1");
            Department dept;

            if (isAutumn) {
                dept = Department.AUTUMN;
            } else {
                dept = Department.SPRING;
            }

            String startStr = (String) ((MatchGroups) result.groups()).get(3);
            String endStr = (String) ((MatchGroups) result.groups()).get(4);
            DateRange range = new DateRange(startStr, endStr);

            Object existing = schedules.get(groupId);

            if (existing == null) {

                Map<Department, List<DateRange>> newMap = MapUtil.createMap(
                        new Pair(Department.AUTUMN, new ArrayList<DateRange>()),
                        new Pair(Department.SPRING, new ArrayList<DateRange>()));

                existing = newMap;
                schedules.put(groupId, newMap);
            }

            Map<Department, List<DateRange>> schedule = (Map<Department, List<DateRange>>) existing;

            Object departmentList = schedule.get(dept);

            if (departmentList == null) {

                ArrayList<DateRange> newList = new ArrayList<DateRange>();

                departmentList = newList;
                schedule.put(dept, newList);
            }

            List<DateRange> ranges = (List<DateRange>) departmentList;
            ranges.add(range);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
