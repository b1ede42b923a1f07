// A stand-in for the university site, used for runs and tests because the real site can't be
// reached from here. It serves the groups page and renders each group's timetable PDF on request
// from the plain data file stubs/site/timetable.txt (its format is described at its top).
package stubs.site

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

const val GROUPS_PATH = "/studentu-1/spravochnaya-informatsiya/raspisanie-zanyatiy-dlya-studentov.html"
private val PDF_PATH = Regex("""/reports/schedule/Group/(\d{4,})_([12])_(\d{8})_(\d{8})\.pdf""")
private val URL_DATE = DateTimeFormatter.ofPattern("ddMMyyyy")
private val WEEKDAYS = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб")

private class Lesson(val weekday: Int, val time: String, val text: String)
private class Group(val id: String, val name: String, val faculty: String, val lessons: MutableList<Lesson> = mutableListOf())

class SiteStub(private val dataFile: File = File("stubs/site/timetable.txt")) {
    private var server: HttpServer? = null

    /** Starts serving on 127.0.0.1 (port 0 picks a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        load() // fail at once on a missing or broken data file
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val pdf = PDF_PATH.matchEntire(path)
            when {
                ex.requestMethod != "GET" -> send(ex, 405, "text/plain; charset=utf-8", "GET only".toByteArray())
                path == GROUPS_PATH -> send(ex, 200, "text/html; charset=utf-8", groupsPage(load()).toByteArray())
                pdf != null -> {
                    val (id, _, from, to) = pdf.destructured
                    val group = load().firstOrNull { it.id == id }
                    val start = runCatching { LocalDate.parse(from, URL_DATE) }.getOrNull()
                    val end = runCatching { LocalDate.parse(to, URL_DATE) }.getOrNull()
                    // At most about two months, so a silly range can't make a huge PDF.
                    if (group == null || start == null || end == null || end < start || end > start.plusDays(62)) notFound(ex)
                    else send(ex, 200, "application/pdf", renderPdf(group, start, end))
                }
                else -> notFound(ex)
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain; charset=utf-8", e.toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain; charset=utf-8", "Not found".toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    /** Reads the data file; it is read again on every request, so edits show up at once. */
    private fun load(): List<Group> {
        val groups = mutableListOf<Group>()
        var faculty = ""
        dataFile.readLines().forEachIndexed { i, line ->
            if (line.isBlank() || line.trimStart().startsWith("#")) return@forEachIndexed
            val f = line.split("|").map { it.trim() }
            fun bad(): Nothing = error("${dataFile.path}:${i + 1}: bad line: $line")
            when {
                f[0] == "faculty" && f.size == 2 -> faculty = f[1]
                f[0] == "group" && f.size == 3 && f[1].matches(Regex("""\d{4,}""")) -> groups += Group(f[1], f[2], faculty)
                f[0] in WEEKDAYS && f.size in 6..7 && f[1].matches(Regex("""\d\d:\d\d-\d\d:\d\d""")) -> {
                    val group = groups.lastOrNull() ?: bad()
                    val subgroup = f.getOrNull(6).orEmpty()
                    // "<group>, [NN подгруппа ]<subject> <type> <teacher>[ <room>]"
                    val text = listOf(
                        "${group.name},",
                        if (subgroup.isEmpty()) "" else "%02d подгруппа".format(subgroup.toIntOrNull() ?: bad()),
                        f[2], f[3], f[4], f[5],
                    ).filter { it.isNotEmpty() }.joinToString(" ")
                    group.lessons += Lesson(WEEKDAYS.indexOf(f[0]), f[1], text)
                }
                else -> bad()
            }
        }
        return groups
    }

    private fun groupsPage(groups: List<Group>): String = buildString {
        append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Расписание занятий для студентов</title></head><body>\n")
        append("<h1>Расписание занятий для студентов</h1>\n")
        val periods = periods(LocalDate.now(ZoneId.of("Europe/Moscow")))
        for ((faculty, members) in groups.groupBy { it.faculty }) {
            append("<div class=\"fak_name\">${esc(faculty)}</div>\n")
            for (g in members) {
                // The site's period id is the group id plus one more digit.
                append("<div class=\"grpPeriod\" data-grp_period_id=\"${g.id}1\">${esc(g.name)}</div>\n<div class=\"listPeriod\">\n")
                for ((start, end) in periods) {
                    val season = if (start.monthValue >= 8) 1 else 2
                    val href = "/reports/schedule/Group/${g.id}_${season}_${start.format(URL_DATE)}_${end.format(URL_DATE)}.pdf"
                    append("<a href=\"$href\">${start.format(SHOWN_DATE)} - ${end.format(SHOWN_DATE)}</a><br>\n")
                }
                append("</div>\n")
            }
        }
        append("</body></html>\n")
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    // ---- PDF ----

    private class Row(val date: LocalDate, val pairs: List<Pair<String, List<List<String>>>>) // time -> wrapped lesson texts

    private fun renderPdf(group: Group, start: LocalDate, end: LocalDate): ByteArray = PDDocument().use { doc ->
        val font = PDType0Font.load(doc, File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))
        val size = 9f
        val lineH = 11f
        val pad = 4f
        val left = 30f
        val xs = listOf(left, left + 80f, left + 155f, PDRectangle.A4.width - 30f) // date | time | lessons
        val textWidth = xs[3] - xs[2] - 2 * pad

        fun wrap(text: String): List<String> {
            val lines = mutableListOf<String>()
            var cur = ""
            for (word in text.split(" ")) {
                val next = if (cur.isEmpty()) word else "$cur $word"
                if (cur.isNotEmpty() && font.getStringWidth(next) / 1000 * size > textWidth) { lines += cur; cur = word } else cur = next
            }
            return lines + cur
        }
        fun cellH(lines: Int) = 2 * pad + maxOf(lines, 1) * lineH

        val days = generateSequence(start) { it.plusDays(1) }.takeWhile { it <= end }
            .filter { it.dayOfWeek != DayOfWeek.SUNDAY }
            .map { date ->
                val lessons = group.lessons.filter { it.weekday == date.dayOfWeek.value - 1 }
                Row(date, lessons.groupBy { it.time }.toSortedMap().map { (time, ls) -> time to ls.map { wrap(it.text) } })
            }.toList()
        fun dayH(d: Row) = if (d.pairs.isEmpty()) cellH(1) else d.pairs.sumOf { p -> p.second.sumOf { cellH(it.size).toDouble() } }.toFloat()

        // Days never split across pages; every page starts with the "День" header row.
        val pages = mutableListOf(mutableListOf<Row>())
        var used = 0f
        val space = PDRectangle.A4.height - 60f - 40f - cellH(1)
        for (d in days) {
            if (used + dayH(d) > space && pages.last().isNotEmpty()) { pages += mutableListOf<Row>(); used = 0f }
            pages.last() += d
            used += dayH(d)
        }

        for ((pageNo, pageDays) in pages.withIndex()) {
            val page = PDPage(PDRectangle.A4)
            doc.addPage(page)
            PDPageContentStream(doc, page).use { cs ->
                fun text(x: Float, top: Float, lines: List<String>) = lines.forEachIndexed { i, s ->
                    cs.beginText(); cs.setFont(font, size); cs.newLineAtOffset(x + pad, top - pad - 8f - i * lineH); cs.showText(s); cs.endText()
                }
                fun hLine(fromX: Float, y: Float) { cs.moveTo(fromX, y); cs.lineTo(xs[3], y); cs.stroke() }
                cs.setLineWidth(0.5f)

                var y = PDRectangle.A4.height - 40f
                if (pageNo == 0) text(left - pad, y + 14f, listOf("Расписание занятий группы ${group.name} с ${start.format(SHOWN_DATE)} по ${end.format(SHOWN_DATE)}"))
                val top = y - 10f
                y = top
                hLine(xs[0], y)
                text(xs[0], y, listOf("День")); text(xs[1], y, listOf("Время")); text(xs[2], y, listOf(group.name))
                y -= cellH(1)
                hLine(xs[0], y)
                for (d in pageDays) {
                    text(xs[0], y, listOf("${WEEKDAYS[d.date.dayOfWeek.value - 1]} ${d.date.format(PDF_DATE)}"))
                    if (d.pairs.isEmpty()) y -= cellH(1) // one row with empty time and lesson cells
                    d.pairs.forEachIndexed { pi, (time, lessons) ->
                        if (pi > 0) hLine(xs[1], y) // between pairs: time and lessons columns only
                        text(xs[1], y, listOf(time))
                        lessons.forEachIndexed { li, lines ->
                            if (li > 0) hLine(xs[2], y) // between subgroups: lessons column only
                            text(xs[2], y, lines)
                            y -= cellH(lines.size)
                        }
                    }
                    hLine(xs[0], y) // between days: all three columns
                }
                for (x in xs) { cs.moveTo(x, top); cs.lineTo(x, y); cs.stroke() }
            }
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }
}

private val SHOWN_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val PDF_DATE = DateTimeFormatter.ofPattern("dd.MM.yy")

/**
 * Three two-week periods, Monday to Saturday of the next week: the one holding this week, the one
 * before and the one after. Periods are aligned on a fixed Monday, so the same dates come back on
 * every run within them. A Sunday counts with the week after it, as the app does.
 */
private fun periods(today: LocalDate): List<Pair<LocalDate, LocalDate>> {
    val monday = if (today.dayOfWeek == DayOfWeek.SUNDAY) today.plusDays(1)
                 else today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
    val weeks = ChronoUnit.WEEKS.between(LocalDate.of(2024, 1, 1), monday) // 2024-01-01 was a Monday
    val current = monday.minusWeeks(Math.floorMod(weeks, 2L))
    return listOf(-14L, 0L, 14L).map { current.plusDays(it) to current.plusDays(it + 12) }
}

fun main(args: Array<String>) {
    val url = SiteStub().start(args.firstOrNull()?.toInt() ?: 0)
    println(url)
    println("$url$GROUPS_PATH")
    Thread.currentThread().join() // serve until killed
}
