/*
 * Feeds hand-written HTML to GroupsParser.parseStream and checks the groups it finds, their
 * faculty labels, and their date ranges split by season. Faculty headers, group divs and PDF links
 * are matched in page order. The two chunk tests place text so that the parser's 8192-char read
 * boundary falls inside a tag, and they check that nothing is lost or found twice.
 */
package torravo.vyatsu.data.remote

import org.junit.Assert.assertEquals
import org.junit.Test
import torravo.vyatsu.domain.model.DateRange
import torravo.vyatsu.domain.model.Group
import torravo.vyatsu.domain.model.Season

class GroupsParserTest {
    private fun parse(html: String) = GroupsParser.parseStream(html.byteInputStream())

    /**
     * The path carries the group id, a season number and the from/to dates as ddMMyyyy. The link
     * text is only the start date.
     */
    private fun link(id: String, season: Int, from: String, to: String) =
        "<a href=\"/reports/schedule/Group/${id}_${season}_${from}_${to}.pdf\">$from</a><br>\n"

    @Test
    fun facultiesGroupsAndSeasons() {
        val html = """
            <div class="fak_name">Факультет автоматики и вычислительной техники (ОРУ)</div>
            <div class="grpPeriod" data-grp_period_id="13011">ИВТб-1301-01-00 (очная)</div>
            <div class="listPeriod">
            ${link("1301", 1, "01092025", "14092025")}${link("1301", 1, "15092025", "28092025")}${link("1301", 2, "09022026", "22022026")}
            </div>
            <div class="fak_name">Институт заочного обучения (ЗФО)</div>
            <div class="grpPeriod" data-grp_period_id="22025">ЗИб-2202</div>
        """.trimIndent()
        val parsed = parse(html)

        // The expected ids are the first four digits of data-grp_period_id, and "(очная)" is
        // dropped from the name. The (ОРУ) faculty gets a short form in front of its name, while
        // the (ЗФО) institute keeps only its name.
        assertEquals(
            listOf(
                Group("1301", "ИВТб-1301-01-00", "ФАВТ (Факультет автоматики и вычислительной техники)"),
                Group("2202", "ЗИб-2202", "Институт заочного обучения"),
            ),
            parsed.groups,
        )
        val ranges = parsed.dateRanges.getValue("1301")
        // Season 1 links land under AUTUMN and season 2 links under SPRING, each list in page
        // order.
        assertEquals(listOf(DateRange("01092025", "14092025"), DateRange("15092025", "28092025")), ranges[Season.AUTUMN])
        assertEquals(listOf(DateRange("09022026", "22022026")), ranges[Season.SPRING])
    }

    /** The page is read in 8192-char chunks; a tag cut by a chunk boundary must still be read whole. */
    @Test
    fun tagCutByChunkBoundaryIsParsed() {
        val head = "<div class=\"fak_name\">Факультет лингвистики (ОРУ)</div>\n"
        val tag = "<div class=\"grpPeriod\" data-grp_period_id=\"14111\">ЛИНб-1411</div>\n"
        // The boundary falls inside the group's id attribute.
        val padding = " ".repeat(8192 - head.length - tag.indexOf("14111") - 2)
        val html = head + padding + tag + link("1411", 2, "09022026", "22022026")
        // The id starts at index 8190, so the first chunk ends after its first two digits.
        check(html.indexOf("14111") < 8192 && html.indexOf("14111") + 5 > 8192)

        val parsed = parse(html)

        assertEquals(listOf(Group("1411", "ЛИНб-1411", "ФЛ (Факультет лингвистики)")), parsed.groups)
        assertEquals(listOf(DateRange("09022026", "22022026")), parsed.dateRanges.getValue("1411")[Season.SPRING])
    }

    /** A boundary inside "<div" keeps the tag; text before a cut tag, or after the last tag, is searched once. */
    @Test
    fun openerAndTextAtChunkBoundary() {
        val tag = "<div class=\"grpPeriod\" data-grp_period_id=\"14111\">ЛИНб-1411</div>\n"
        // With 8189 spaces, "<di" ends the first chunk and "v" starts the second. No faculty
        // header comes before the tag, so the faculty is empty.
        val opener = " ".repeat(8192 - 3) + tag
        assertEquals(listOf(Group("1411", "ЛИНб-1411", "")), parse(opener).groups)

        fun path(from: String, to: String) = "/reports/schedule/Group/1411_2_${from}_${to}.pdf"
        // The boundary falls inside the tag; the second path follows the last tag.
        val text = path("09022026", "22022026") + " ".repeat(8192 - 10 - path("", "").length - 16) + tag + path("23022026", "08032026")
        assertEquals(listOf(DateRange("09022026", "22022026"), DateRange("23022026", "08032026")),
            parse(text).dateRanges.getValue("1411")[Season.SPRING])
    }
}
