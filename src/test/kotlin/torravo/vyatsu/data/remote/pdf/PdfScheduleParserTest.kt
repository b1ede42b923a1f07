package torravo.vyatsu.data.remote.pdf

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.site.SiteStub
import torravo.vyatsu.domain.model.Day
import torravo.vyatsu.domain.model.Lesson
import torravo.vyatsu.domain.model.LessonType
import torravo.vyatsu.domain.model.TimeSlot
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.LocalDate
import java.time.LocalTime

/** PdfBox-Android's resources are loaded by the app's VyatsuApplication, which Robolectric starts. */
@RunWith(RobolectricTestRunner::class)
class PdfScheduleParserTest {
    private fun t(s: String) = LocalTime.parse(s)

    /** Group 1301 of stubs/site/timetable.txt, Monday 01.12.2025 to Saturday 06.12.2025. */
    @Test
    fun parsesDaysSlotsAndLessonsOfTheSitePdf() {
        val site = SiteStub()
        val pdf = try {
            // The stub is stopped in finally, whether or not the download succeeds.
            URL(site.start() + "/reports/schedule/Group/1301_1_01122025_06122025.pdf").readBytes()
        } finally {
            site.stop()
        }

        val days = PdfScheduleParser.parse(pdf)

        // There is one Day per date from Monday to Saturday, with empty Friday included, so
        // days[2] is Wednesday and days[4] is Friday.
        assertEquals((1..6).map { LocalDate.of(2025, 12, it) }, days.map { it.date })
        // Each Lesson's raw keeps the cell's full text, group prefix included. Room, subject, type
        // and teacher are split out of it, and subgroup is set only where the cell names one.
        val group = "ИВТб-1301-01-00,"
        assertEquals(
            Day(
                LocalDate.of(2025, 12, 1),
                listOf(
                    TimeSlot(t("08:20"), t("09:50"), listOf(
                        Lesson("$group Математический анализ Лекция Иванов И.И. 1-234", room = "1-234",
                            subject = "Математический анализ", type = LessonType.LECTURE, teacher = "Иванов И.И."),
                    )),
                    TimeSlot(t("10:00"), t("11:30"), listOf(
                        Lesson("$group 01 подгруппа Физика Лабораторная работа Петров П.П. 2-101", room = "2-101",
                            subgroup = "01 подгруппа", subject = "Физика", type = LessonType.LABORATORY, teacher = "Петров П.П."),
                        Lesson("$group 02 подгруппа Физика Лабораторная работа Смирнова А.В. 2-102", room = "2-102",
                            subgroup = "02 подгруппа", subject = "Физика", type = LessonType.LABORATORY, teacher = "Смирнова А.В."),
                    )),
                    TimeSlot(t("11:45"), t("13:15"), listOf(
                        Lesson("$group Программирование Практическое занятие Кузнецов Д.А. 1-418а", room = "1-418а",
                            subject = "Программирование", type = LessonType.PRACTICE, teacher = "Кузнецов Д.А."),
                    )),
                ),
            ),
            days[0],
        )
        // A lesson without a room code stays one raw lesson.
        assertEquals(
            listOf(Lesson("$group Физическая культура Практическое занятие Сидоров С.С.")),
            days[2].intervals[0].lessons,
        )
        // Friday has no lessons.
        assertEquals(emptyList<TimeSlot>(), days[4].intervals)
    }

    /** A page whose table has other than three columns stops the parse: it and later pages are dropped. */
    @Test
    fun pageWithoutThreeColumnsDropsItAndTheRest() {
        // Pages 1 and 3 have four vertical lines, which make three columns. Page 2 has three
        // lines, which make two columns, so Wednesday's Химия never appears even though its own
        // page is well formed.
        val pdf = pdf(
            listOf(30f, 110f, 185f, 560f) to listOf("Пн 01.12.25", "08:20-09:50", "Физика Лекция Петров П.П. 2-101"),
            listOf(30f, 300f, 560f) to listOf("Вт 02.12.25", "10:00-11:30"),
            listOf(30f, 110f, 185f, 560f) to listOf("Ср 03.12.25", "08:20-09:50", "Химия Лекция Орлова Е.С. 3-210"),
        )

        val days = PdfScheduleParser.parse(pdf)

        // A cell with no group prefix keeps its whole text as raw and still yields room, subject,
        // type and teacher.
        assertEquals(
            listOf(Day(LocalDate.of(2025, 12, 1), listOf(TimeSlot(t("08:20"), t("09:50"), listOf(
                Lesson("Физика Лекция Петров П.П. 2-101", room = "2-101", subject = "Физика",
                    type = LessonType.LECTURE, teacher = "Петров П.П."),
            ))))),
            days,
        )
    }

    /** Cells drawn as closed paths (three lines and a close) have all four borders. */
    @Test
    fun cellsDrawnAsClosedPaths() {
        // Here no table-wide lines are drawn, only one rectangle per cell. Getting Monday back
        // shows that the parser finds the three columns from these paths.
        val pdf = pdf(listOf(30f, 110f, 185f, 560f) to listOf("Пн 01.12.25", "08:20-09:50", "Физика Лекция Петров П.П. 2-101"), closedCells = true)

        assertEquals(listOf(LocalDate.of(2025, 12, 1)), PdfScheduleParser.parse(pdf).map { it.date })
    }

    /** One ruled row a page: vertical lines at [xs] (or each cell a closed path), a cell's text in each column. */
    private fun pdf(vararg pages: Pair<List<Float>, List<String>>, closedCells: Boolean = false): ByteArray = PDDocument().use { doc ->
        val font = PDType0Font.load(doc, File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))
        for ((xs, cells) in pages) {
            val page = PDPage(PDRectangle.A4)
            doc.addPage(page)
            PDPageContentStream(doc, page).use { cs ->
                val top = 780f
                val bottom = 750f
                cs.setLineWidth(0.5f)
                // Each neighbouring pair of xs becomes one rectangle: top, right and bottom are
                // drawn, and closePath adds the left edge.
                if (closedCells) xs.zipWithNext { l, r ->
                    cs.moveTo(l, top); cs.lineTo(r, top); cs.lineTo(r, bottom); cs.lineTo(l, bottom); cs.closePath(); cs.stroke()
                } else {
                    // Two horizontal rules span the whole row, then one vertical rule is drawn at
                    // each x. Each stroke ends its own path.
                    for (y in listOf(top, bottom)) { cs.moveTo(xs.first(), y); cs.lineTo(xs.last(), y); cs.stroke() }
                    for (x in xs) { cs.moveTo(x, top); cs.lineTo(x, bottom); cs.stroke() }
                }
                // Text starts 4 pt right of xs[i] and 14 pt below the top, so cells[i] lands in
                // the column between xs[i] and xs[i + 1].
                cells.forEachIndexed { i, text ->
                    cs.beginText(); cs.setFont(font, 9f); cs.newLineAtOffset(xs[i] + 4f, top - 14f); cs.showText(text); cs.endText()
                }
            }
        }
        // The document is saved to memory and returned as the bytes that parse reads. use closes
        // the document afterwards.
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }
}
