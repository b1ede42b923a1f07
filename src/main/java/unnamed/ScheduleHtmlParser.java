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

/**
 * Parses schedule HTML as a stream. Group entries come from "grpPeriod" divs and are tagged with
 * the latest non-blank "fak_name" text. Report PDF paths are collected from the text and tags
 * around them.
 */
public abstract class ScheduleHtmlParser {
    public static final RegexPatterns reportPathPattern;
    public static final RegexPatterns groupPeriodIdPattern;

    static {
        // Groups: 1 is a group id of four or more digits, 2 is "1" for autumn and anything else
        // for spring, 3 and 4 are the eight-digit range strings.
        reportPathPattern = new RegexPatterns("/reports/schedule/Group/(\\d{4,})_([12])_(\\d{8})_(\\d{8})\\.pdf");
        groupPeriodIdPattern = new RegexPatterns("data-grp_period_id=\"(\\d+)\"");
    }

    /**
     * Reads 8192-char chunks. A tag or div body cut by a chunk boundary stays buffered until more
     * text arrives. The stream is not closed here, and checked exceptions are rethrown unchecked.
     */
    public static ScheduleData parseSchedule(InputStream inputStream) {
        try {
            inputStream.getClass();
            Charset charset = CharsetConstants.DEFAULT;
            Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
            char[] cArr = new char[8192];
            StringBuilder sb = new StringBuilder(16384);
            ArrayList arrayList = new ArrayList();
            HashMap hashMap = new HashMap();
            // Current faculty name, carried across chunks; it stays empty until the first
            // non-blank fak_name div.
            String str = "";

            while (true) {
                int read = bufferedReader.read(cArr);
                if (read < 0) {
                    // At end of input, anything still buffered (an unclosed tag or div body) is
                    // dropped unparsed.
                    return new ScheduleData(arrayList, hashMap);
                }
                sb.append(cArr, 0, read);
                restart:
                while (true) {
                    // Scanning restarts at 0 whenever the buffer's consumed prefix has been
                    // deleted.
                    int position = 0;
                    mainloop:
                    while (position < sb.length()) {
                        // The earliest "<div" or "<a" wins. "<a" also matches longer tag names
                        // starting with "a". Text before it is only searched for report paths, once.
                        int indexOf = sb.indexOf("<div", position);
                        int indexOf2 = sb.indexOf("<a", position);
                        if (indexOf < 0) {
                            indexOf = indexOf2;
                        } else if (indexOf2 >= 0) {
                            indexOf = Math.min(indexOf, indexOf2);
                        }
                        if (indexOf >= 0) {
                            if (indexOf > position) {
                                String substring = sb.substring(position, indexOf);
                                substring.getClass();
                                addPeriods(hashMap, substring);
                                // The text is searched once: a tag that waits for the next chunk
                                // is kept from here.
                                position = indexOf;
                            }
                            // find the closing '>' of the tag, skipping quoted attribute values
                            int i2 = indexOf;
                            // Holds the open quote character, so a '>' inside a quoted attribute
                            // value does not end the tag.
                            char c = 0;
                            while (true) {
                                if (i2 >= sb.length()) {
                                    i2 = -1;
                                    break;
                                }
                                char charAt = sb.charAt(i2);
                                if (c != 0) {
                                    if (charAt == c) {
                                        c = 0;
                                    }
                                } else if (charAt != '\"' && charAt != '\'') {
                                    if (charAt == '>') {
                                        break;
                                    }
                                } else {
                                    c = charAt;
                                }
                                i2++;
                            }
                            // No closing '>' yet: keep the tag from position (its start) and wait
                            // for the next chunk.
                            if (i2 < 0) break mainloop;
                            int tagEnd = i2 + 1;
                            String substring2 = sb.substring(indexOf, tagEnd);
                            substring2.getClass();
                            // The class attribute must be exactly this text, so a div with several
                            // class names does not match.
                            boolean z4 = StringMatching.startsWith(substring2, "<div", false) && Strings.contains(substring2, "class=\"fak_name\"");
                            boolean z5 = StringMatching.startsWith(substring2, "<div", false) && Strings.contains(substring2, "class=\"grpPeriod\"");
                            if (z4 || z5) {
                                int closeIndex = sb.indexOf("</div>", tagEnd);
                                // The body ends at the first "</div>", so a nested div cuts it
                                // short. If it isn't buffered yet, wait for more input.
                                if (closeIndex < 0) break mainloop;
                                addPeriods(hashMap, substring2);
                                String substring3 = sb.substring(tagEnd, closeIndex);
                                if (z4) {
                                    substring3.getClass();
                                    String obj = Strings.trim(substring3).toString();
                                    if (obj.length() > 0) {
                                        str = HtmlCleaner.normalize(obj);
                                    }
                                } else {
                                    RegexMatch match = RegexPatterns.find(groupPeriodIdPattern, substring2);
                                    if (match != null) {
                                        String periodId = Strings.clean((String) ((MatchGroupList) match.groupValues()).get(1));
                                        substring3.getClass();
                                        // The group name is the body with tags stripped and
                                        // trimmed, paired with the current faculty name.
                                        arrayList.add(new GroupEntry(periodId, Strings.trim(HtmlCleaner.tagPattern.replace(substring3, "")).toString(), str));
                                    }
                                }
                                // 6 is the length of "</div>".
                                position = closeIndex + 6;
                            } else {
                                addPeriods(hashMap, substring2);
                                position = tagEnd;
                            }
                            // Once more than 64 KiB is consumed, delete it and rescan from 0 so
                            // indexes stay small.
                            if (position > 65536) {
                                sb.delete(0, position);
                                continue restart;
                            }
                        } else {
                            // The text left is searched before it is dropped; a partial tag holds
                            // no report path.
                            addPeriods(hashMap, sb.substring(position));
                            // keep a trailing partial "<div" or "<a" for the next chunk
                            for (; position < sb.length(); position++) {
                                if (sb.charAt(position) == '<') {
                                    // The hashCode checks only route to exact comparisons. Only a
                                    // tail of exactly "<", "<a", "<d" or "<di" is kept; any other
                                    // tail is discarded.
                                    String sb2 = sb.subSequence(position, sb.length()).toString();
                                    int hashCode = sb2.hashCode();
                                    if (hashCode == 60) {
                                        if (sb2.equals("<")) break mainloop;
                                    } else if (hashCode == 1957) {
                                        if (sb2.equals("<a")) break mainloop;
                                    } else if (hashCode == 1960) {
                                        if (sb2.equals("<d")) break mainloop;
                                    } else if (hashCode == 60865 && sb2.equals("<di")) {
                                        break mainloop;
                                    }
                                }
                            }
                            position = sb.length();
                            break mainloop;
                        }
                    }
                    // Drop the consumed prefix so the next chunk is appended right after the
                    // unparsed tail.
                    if (position > 0 && position <= sb.length()) {
                        sb.delete(0, position);
                    }
                    // If an unparsed tail grows past 1 MiB (for example an unclosed tag), keep
                    // only its last 64 KiB. The rest is lost.
                    if (sb.length() > 1048576) {
                        sb.delete(0, sb.length() - 65536);
                    }
                    break;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Maps group id to {AUTUMN, SPRING} to a list of ranges. Both periods are created with the
     * first match, and a repeated path adds a duplicate range.
     */
    public static final void addPeriods(HashMap hashMap, String str) {
        SequenceIterator iterator = new SequenceIterator(RegexPatterns.findAll(reportPathPattern, str));
        while (iterator.hasNext()) {
            RegexMatch match = (RegexMatch) iterator.next();
            String str2 = (String) ((MatchGroupList) match.groupValues()).get(1);
            boolean autumn = EqualsUtil.areEqual(((MatchGroupList) match.groupValues()).get(2), "1");
            Period period = Period.SPRING;
            Period period2 = autumn ? Period.AUTUMN : period;
            DateRange dateRange = new DateRange((String) ((MatchGroupList) match.groupValues()).get(3), (String) ((MatchGroupList) match.groupValues()).get(4));
            Object obj = hashMap.get(str2);
            if (obj == null) {
                obj = MapUtil.mapOfPairs(new Pair[]{new Pair(Period.AUTUMN, new ArrayList()), new Pair(period, new ArrayList())});
                hashMap.put(str2, obj);
            }
            Map map = (Map) obj;
            Object obj2 = map.get(period2);
            if (obj2 == null) {
                ArrayList arrayList = new ArrayList();
                map.put(period2, arrayList);
                obj2 = arrayList;
            }
            ((List) obj2).add(dateRange);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
