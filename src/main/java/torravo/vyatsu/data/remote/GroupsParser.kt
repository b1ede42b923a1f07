/*
 * Reads a schedule HTML page in chunks and extracts study groups, their faculties, and PDF report
 * date ranges. Each chunk is appended to a pending buffer that is scanned for "<div" and "<a"
 * tags. Plain text and ordinary tags are searched for report links, which fill a map keyed by id
 * and then by season. A fak_name div sets the current faculty, which is given to every later
 * grpPeriod div, so faculty headers must come before their groups in the stream. An incomplete tag
 * or closing div stops the scan until more input arrives, and consumed text is deleted.
 */
package torravo.vyatsu.data.remote

import torravo.vyatsu.domain.model.DateRange
import torravo.vyatsu.domain.model.Group
import torravo.vyatsu.domain.model.Season
import java.io.InputStream

object GroupsParser {

    /**
     * If the buffer grows past MAX_PENDING, only its last MAX_SLICE chars are kept. A consumed
     * prefix longer than MAX_SLICE is dropped during the scan.
     */
    private const val MAX_PENDING = 1_048_576
    private const val MAX_SLICE = 65_536
    private const val CHUNK_SIZE = 8192

    /**
     * For example, ".../Group/1234_2_<8 digits>_<8 digits>.pdf" gives id "1234", SPRING, and the
     * two digit runs as the range.
     */
    private val groupPattern = Regex("""/reports/schedule/Group/(\d{4,})_([12])_(\d{8})_(\d{8})\.pdf""")
    private val grpIdPattern = Regex("""data-grp_period_id="(\d+)"""")
    private val parenthesized = Regex("""\(.*?\)\s?""")

    fun parseStream(input: InputStream): ParsedGroups {
        val reader = input.bufferedReader()
        val buf = CharArray(CHUNK_SIZE)
        val pending = StringBuilder(CHUNK_SIZE * 2)

        val groups = mutableListOf<Group>()
        val dateRanges = hashMapOf<String, HashMap<Season, MutableList<DateRange>>>()
        var currentFaculty = ""

        // For any id that is seen, both season lists are created at once. Repeated links are
        // appended again and are not deduplicated.
        fun addRanges(html: String) = groupPattern.findAll(html).forEach { hit ->
            val id = hit.groupValues[1]
            val season = if (hit.groupValues[2] == "1") Season.AUTUMN else Season.SPRING
            val range = DateRange(hit.groupValues[3], hit.groupValues[4])
            dateRanges.getOrPut(id) { hashMapOf(Season.AUTUMN to mutableListOf(), Season.SPRING to mutableListOf()) }
                .getOrPut(season) { mutableListOf() }.add(range)
        }

        // Returns the first '>' outside single or double quotes, so a '>' inside an attribute
        // value does not end the tag. Returns -1 if the buffer holds no such '>' yet.
        fun findTagEnd(s: CharSequence, start: Int): Int {
            var quote = '\u0000'
            for (i in start until s.length) {
                val c = s[i]
                if (quote != '\u0000') { if (c == quote) quote = '\u0000' }
                else when (c) { '"', '\'' -> quote = c; '>' -> return i }
            }
            return -1
        }

        read@ while (true) {
            val read = reader.read(buf)
            if (read < 0) break
            pending.append(buf, 0, read)
            var pos = 0

            while (true) {
                val div = pending.indexOf("<div", pos)
                val a   = pending.indexOf("<a", pos)
                // Takes the earlier of the two matches. "<a" also matches other tags such as
                // "<abbr", which are then only searched for ranges.
                val tagStart = when { div < 0 -> a; a < 0 -> div; else -> minOf(div, a) }

                if (tagStart < 0) {
                    // The text is searched for ranges; a trailing "<", "<d" or "<di" is kept, since
                    // the next chunk may complete it to a tag.
                    val lt = pending.lastIndexOf("<")
                    // The check lt >= pos limits the kept tail to text that has not been searched
                    // yet.
                    val keep = if (lt >= pos && "<div".startsWith(pending.substring(lt))) lt else pending.length
                    addRanges(pending.substring(pos, keep)); pos = keep; break
                }
                // pos moves past the searched text, so a tag that waits for more input does not
                // have that text searched again.
                if (tagStart > pos) { addRanges(pending.substring(pos, tagStart)); pos = tagStart }

                val tagEnd = findTagEnd(pending, tagStart)
                // pos stays at tagStart, so after the next read this tag is found and measured
                // again.
                if (tagEnd < 0) break

                val tag = pending.substring(tagStart, tagEnd + 1)
                // Only the exact double-quoted attribute text matches. A class list with other
                // names does not.
                val isFaculty = tag.startsWith("<div") && tag.contains("class=\"fak_name\"")
                val isGroup   = tag.startsWith("<div") && tag.contains("class=\"grpPeriod\"")

                if (!isFaculty && !isGroup) { addRanges(tag); pos = tagEnd + 1 }
                else {
                    // The inner text ends at the first "</div>", so a nested div would cut it
                    // short.
                    val close = pending.indexOf("</div>", tagEnd + 1)
                    if (close < 0) break
                    // The tag is searched only after its close is found, so a retried tag is never
                    // searched twice.
                    addRanges(tag)
                    val inner = pending.substring(tagEnd + 1, close)
                    when {
                        // A blank faculty name leaves the previous faculty in place.
                        isFaculty -> { val n = inner.trim(); if (n.isNotEmpty()) currentFaculty = shortname(n) }
                        else -> grpIdPattern.find(tag)?.groupValues?.get(1)?.dropLast(1)?.let { rawId ->
                            groups += Group(rawId, removeParenthesized(inner), currentFaculty)
                        }
                    }
                    // 6 is the length of "</div>".
                    pos = close + 6
                }

                // Drop the consumed prefix and keep scanning the rest of the buffer
                if (pos > MAX_SLICE) {
                    pending.delete(0, pos); pos = 0
                }
            }

            // pos is 0 when nothing was consumed, so nothing is deleted.
            if (pos in 1..pending.length) pending.delete(0, pos)
            // Keep the buffer bounded when no tag can be completed
            if (pending.length > MAX_PENDING) pending.delete(0, pending.length - MAX_SLICE)
        }

        return ParsedGroups(groups, dateRanges)
    }

    /**
     * Keys are exact full names, including their parenthesized suffixes.
     */
    private val shorthands = mapOf(
        "Институт биологии и биотехнологии (факультет)(ОРУ)" to "ИББТ",
        "Институт химии и экологии (факультет) (ОРУ)" to "ИнХимЭк",
        "Факультет автоматики и вычислительной техники (ОРУ)" to "ФАВТ",
        "Факультет истории, политических наук и культурологии (ОРУ)" to "ФИПНК",
        "Факультет компьютерных и физико-математических наук (ОРУ)" to "ФКФМН",
        "Факультет лингвистики (ОРУ)" to "ФЛ",
        "Факультет менеджмента и сервиса (ОРУ)" to "ФМиС",
        "Факультет педагогики и психологии (ОРУ)" to "ФПП",
        "Факультет строительства и архитектуры (ОРУ)" to "ФСА",
        "Факультет технологий, инжиниринга и дизайна (ОРУ)" to "ФТИД",
        "Факультет физической культуры и спорта (ОРУ)" to "ФФКС",
        "Факультет филологии и медиакоммуникаций (ОРУ)" to "ФФМ",
        "Факультет экономики и финансов (ОРУ)" to "ФЭиФ",
        "Электротехнический факультет (ОРУ)" to "ЭТФ",
        "Юридический институт (факультет) (ОРУ)" to "ЮИ"
    )

    /**
     * The lookup uses the unstripped name, so "Факультет лингвистики (ОРУ)" becomes "ФЛ (Факультет
     * лингвистики)". Unknown names come back stripped.
     */
    private fun shortname(name: String): String {
        val fullName = removeParenthesized(name)
        return shorthands[name]?.let { "$it ($fullName)" } ?: fullName
    }

    /**
     * Each "(...)" and one following whitespace are removed. For example, "Институт химии и
     * экологии (факультет) (ОРУ)" becomes "Институт химии и экологии".
     */
    private fun removeParenthesized(name: String) = name.replace(parenthesized, "").trim()
}
