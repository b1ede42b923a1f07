/*
 * Turns the bytes of a schedule PDF into a list of days, each with time slots and lessons.
 * Pdf2Table splits each page into a three-column table of date, time and lessons, and
 * PdfTextParser pulls the same page's text as positioned blocks. A block is put into a cell when
 * its point falls inside that cell's box. A date cell reading just "День" sets the current group
 * name, which carries into later rows and pages; a date cell holding a day word and a date yields
 * a Day. Once the document has loaded, any exception stops the page loop, and the days gathered so
 * far are returned.
 */
package torravo.vyatsu.data.remote.pdf

import torravo.vyatsu.domain.model.Day
import torravo.vyatsu.domain.model.Lesson
import torravo.vyatsu.domain.model.LessonType
import torravo.vyatsu.domain.model.TimeSlot
import android.util.Log
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.IOException
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import kotlin.text.RegexOption

private const val TAG = "PDF-SCHEDULE"
private const val SVG_TAG = "PDF-SVG"

object PdfScheduleParser {
    private val TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm")
    private val DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yy")

    /**
     * Both helpers return null instead of throwing, so callers skip bad cells. "HH" needs two
     * digits, so "8:20" gives null. The "yy" year maps into 2000–2099.
     */
    private fun timeFrom(time: String) = runCatching { LocalTime.parse(time, TIME_FORMAT) }.getOrNull()
    private fun dateFrom(date: String) = runCatching { LocalDate.parse(date, DATE_FORMAT) }.getOrNull()

    /**
     * Matches one or two digits, a hyphen, three digits and an optional letter or underscore,
     * standing as a whole word: "1-418а" matches, "1-41" does not.
     */
    private val ROOM_REGEX = Regex("""(?<=^|\s)\d{1,2}-\d{3}[_a-zA-Zа-яА-Я]?(?=\s|$)""")
    // what about 145-8?
    private val LESSON_TYPE_REGEX = Regex("""(?<=^|\s)(${LessonType.entries.joinToString("|") { Regex.escape(it.label) }})(?=\s|$)""")
    /**
     * Two digits, whitespace, then "подгруппа" in any letter case.
     */
    private val SUBGROUP_REGEX = Regex("""\d{2}\sподгруппа""", RegexOption.IGNORE_CASE)

    @Throws(IOException::class)
    fun parse(pdfBytes: ByteArray): List<Day> {
        Log.d(TAG, "Parsing ${pdfBytes.size} bytes")

        // A load failure is logged and rethrown, so parse throws only when the bytes cannot be
        // opened; later failures are caught below.
        val document = try {
            PDDocument.load(pdfBytes)
        } catch (e: Throwable) {
            Log.e(TAG, "PDDocument.load failed", e)
            throw e
        }

        // use closes the document on every exit, including the return inside this block.
        document.use {
            val result = mutableListOf<Day>()
            var group: String? = null

            try {
                for (i in 0 until document.numberOfPages) {
                    Log.v(TAG, "============ Page $i ============")

                    val page = document.getPage(i)
                    val table = Pdf2Table(page)
                    table.processPage(page)
                    val columns = table.asTable()
                    // Anything other than three columns throws, which the catch below turns into
                    // an early end for all remaining pages.
                    if (columns.size != 3) throw RuntimeException("Found columns: ${columns.size}/3")

                    val parser = PdfTextParser()
                    // Page numbers here are 1-based, so i + 1 limits the text blocks to the
                    // current page.
                    parser.startPage = i + 1
                    parser.endPage = i + 1
                    parser.getText(document)

                    fun join(list: List<PdfTextParser.TextBlock>) = list.joinToString(" ") { it.text }
                    // Picks the cells of column whose vertical centre lies in [cell.y, cell.y +
                    // height). For example, a row at y=100 with height 60 takes centres from 100
                    // up to just under 160. This nests time cells in a date row and lesson cells
                    // in a time cell.
                    fun parseSelect(column: Pdf2Table.TableColumn, cell: Pdf2Table.TableCell) = column.cells.filter { cell.y <= it.centerY && it.centerY < cell.y + cell.height }
                    // Horizontal bounds include both edges, vertical ones exclude the bottom, so a
                    // block lying exactly on a row boundary goes to the row starting there.
                    // Matching blocks are joined with spaces in parser order.
                    fun parseContent(textBlocks: List<PdfTextParser.TextBlock>, cell: Pdf2Table.TableCell) = join(textBlocks.filter { cell.x <= it.x && it.x <= cell.x + cell.width &&  cell.y <= it.y && it.y < cell.y + cell.height })

                    for (block in parser.blocks) {
                        // Overlays each block's text and a red dot at its position onto the
                        // table's SVG, for the debug dump below.
                        table.tableSvg.append("<text x='${block.x}' y='${block.y}'>${block.text}</text>").appendLine()
                        table.tableSvg.append("<circle cx='${block.x}' cy='${block.y}' r='1' fill='red'/>").appendLine()
                    }

                    val dateColumn = columns[0]
                    val timeColumn = columns[1]
                    val lessonsColumn = columns[2]

                    Log.v(TAG, "Days:  ${dateColumn.cells.size}")
                    Log.v(TAG, "Times: ${timeColumn.cells.size}")
                    Log.v(TAG, "Types: ${lessonsColumn.cells.size}")

                    for (cell in dateColumn.cells) {
                        // Splitting on single spaces: one token "День" marks a group header, two
                        // tokens mean day word and date, and anything else is logged and skipped.
                        val day = parseContent(parser.blocks, cell).split(' ')
                        if (day.size == 1) {
                            Log.v(TAG, "day.first(): ${day.first()}")
                        }

                        if (day.size == 1 && day.first() == "День") {
                            // The group name comes from the first lessons cell centred in the
                            // header row; if there is none, the previous group stays.
                            parseSelect(lessonsColumn, cell).firstOrNull()?.let {
                                group = parseContent(parser.blocks, it)
                                Log.v(TAG, "Group: $group")
                            }

                        } else if (day.size != 2) {
                            Log.w(TAG, "Day data is not in format <day> <date>: $day")

                        } else {
                            // Rows whose date fails to parse are dropped without a log.
                            dateFrom(day[1])?.let { date ->
                                val slots = mutableListOf<TimeSlot>()

                                Log.v(TAG, "############################## $day ############################## ")

                                for (timeCell in parseSelect(timeColumn, cell)) {
                                    val time = parseContent(parser.blocks, timeCell)
                                    // Needs exactly one hyphen with no spaces: "08:20 - 09:50"
                                    // gives parts with spaces, which fail HH:mm, so that slot is
                                    // skipped.
                                    val (start, end) = time.split('-').takeIf { it.size == 2 } ?: continue
                                    val startTime = timeFrom(start) ?: continue
                                    val endTime = timeFrom(end) ?: continue

                                    val lessons = mutableListOf<Lesson>()

                                    Log.v(TAG, "=== $time ===")

                                    for (lessonsCell in parseSelect(lessonsColumn, timeCell)) {
                                        val lessonsText = parseContent(parser.blocks, lessonsCell)
                                        Log.v(TAG, "- $lessonsText")

                                        var hits = 0
                                        var prevHitEnd = 0
                                        // Each room match closes one lesson, whose raw text runs
                                        // from the end of the previous room through this room.
                                        // Text before the first room joins the first lesson; text
                                        // after the last room is dropped. Given "A <type> T 1-101
                                        // B <type> U 2-202", the raws are "A <type> T 1-101" and "
                                        // B <type> U 2-202".
                                        for (hit in ROOM_REGEX.findAll(lessonsText)) {
                                            hits += 1
                                            val raw = lessonsText.substring(prevHitEnd, hit.range.last + 1)
                                            prevHitEnd = hit.range.last + 1

                                            val room = hit.value
                                            val lessonTypeMatch = LESSON_TYPE_REGEX.findAll(raw).toList()

                                            if (lessonTypeMatch.isEmpty()) {
                                                lessons += Lesson(raw = raw, room = room)

                                            } else {
                                                // info is the text before the first type label.
                                                // Because raw ends with the room, raw.length -
                                                // room.length is where the room starts, so teacher
                                                // is the text between the last label and the room.
                                                val info = raw.substring(0, lessonTypeMatch.first().range.first).trim()
                                                val lessonType = LessonType.fromRaw(lessonTypeMatch.first().value.trim())
                                                val teacher = raw.substring(lessonTypeMatch.last().range.last + 1, raw.length - room.length).trim()
                                                var subgroup: String? = null

                                                var subject = info
                                                Log.d(TAG, "$info $group")

                                                // group.length + 1 skips the comma or space after
                                                // the group name. The subgroup is then cut out of
                                                // the rest.
                                                if (group != null && (info.startsWith("$group,") || info.startsWith("$group "))) {
                                                    subject = info.substring(group!!.length + 1).trim()

                                                    SUBGROUP_REGEX.find(subject)?.let {
                                                        subgroup = it.value.trim()
                                                        subject = subject.removeRange(it.range).trim()
                                                    }
                                                }

                                                lessons += Lesson(raw = raw, room = room, subgroup = subgroup, subject = subject, type = lessonType, teacher = teacher)
                                            }
                                        }

                                        // A cell with no room at all still becomes one Lesson
                                        // holding only its raw text.
                                        if (hits == 0) {
                                            lessons += Lesson(raw = lessonsText)
                                        }
                                    }

                                    // The slot is added even when no lesson cell fell inside it.
                                    slots += TimeSlot(start = startTime, end = endTime, lessons = lessons)
                                }

                                result += Day(date = date, intervals = slots)
                            }
                        }
                    }

                    // Logs the rounded positions of rotated blocks; they still take part in cell
                    // matching above.
                    parser.blocks.filter { it.rotation != 0f }.forEach {
                        Log.v(TAG, "${it.x.roundToInt()}\t${it.y.roundToInt()}\t${it.text}")
                    }

                    // per-page SVG log tags use the 1-based page number
                    Log.v(SVG_TAG, "====")
                    Log.v("$SVG_TAG-${i + 1}", "====")
                    // SVG lines over 250 characters are logged only as their length. Each line
                    // goes to both the shared tag and the page tag.
                    table.asSvg().split("\n").forEach {
                        if (it.length > 250) {
                            Log.v(SVG_TAG, "length: ${it.length}")
                            Log.v("$SVG_TAG-${i + 1}", "length: ${it.length}")
                        } else {
                            Log.v(SVG_TAG, it)
                            Log.v("$SVG_TAG-${i + 1}", it)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Parsing error", e)
                e.printStackTrace()
            }

            Log.v(TAG, "Days extracted: $result")
            return result
        }
    }
}
