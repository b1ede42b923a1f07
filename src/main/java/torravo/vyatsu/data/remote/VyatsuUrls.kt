package torravo.vyatsu.data.remote

import torravo.vyatsu.domain.model.DateRange
import torravo.vyatsu.domain.model.Season

/**
 * Addresses on the university site. The base address comes from the system property
 * "vyatsu.site" when it is set, so runs can point the app at a local stand-in.
 */
object VyatsuUrls {
    val base: String get() = System.getProperty("vyatsu.site") ?: "https://www.vyatsu.ru"

    val groupsPage: String get() = "$base/studentu-1/spravochnaya-informatsiya/raspisanie-zanyatiy-dlya-studentov.html"

    /**
     * The range holds ddMMyyyy dates, e.g. 1234_1_01122026_14122026.pdf.
     */
    fun groupPdfUrl(groupId: String, season: Season, range: DateRange): String =
        "$base/reports/schedule/Group/${groupId}_${season.apiKey}_${range.first}_${range.second}.pdf"
}
