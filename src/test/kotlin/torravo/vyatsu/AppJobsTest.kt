package torravo.vyatsu

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.releases.ReleasesStub
import stubs.site.SiteStub
import torravo.vyatsu.ui.schedule.ScheduleViewModel

/**
 * The user jobs run through MainActivity against the site stand-in (on a copy of
 * stubs/site/timetable.txt, so a test may edit it). "Restart" closes the activity and launches it
 * again with the same app data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var data: File
    private lateinit var site: SiteStub
    private lateinit var releases: ReleasesStub
    private var sitePort = 0
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() {
        data = File("stubs/site/timetable.txt").copyTo(tmp.root.resolve("timetable.txt"))
        site = SiteStub(data)
        val url = site.start()
        sitePort = url.substringAfterLast(':').toInt()
        System.setProperty("vyatsu.site", url)
        releases = ReleasesStub(tmp.newFolder("releases")) // no releases: the launch-time check finds none
        System.setProperty("vyatsu.releases", releases.start())
    }

    @After fun tearDown() {
        scenario?.close()
        site.stop()
        releases.stop()
    }

    @Test fun firstStartAsksAboutAutoUpdatesOnce() {
        launch()
        shows("Автоматические обновления")
        shows("Проверять и устанавливать новые версии приложения при запуске? Это можно изменить в настройках.")
        shows("Не разрешать")
        shows(IVT1) // the picker under the dialog
        tap("Разрешить")
        compose.waitUntil(TIMEOUT) { count(hasText("Разрешить")) == 0 }
        restart(ready = IVT1) // asserts the question stays away
    }

    @Test fun groupListLoadsRetriesAndRefreshes() {
        site.stop()
        launch()
        answerFirstRun()
        shows("Не удалось загрузить список групп", substring = true)
        site.start(sitePort)
        tap("Повторить")
        shows(IVT1)
        shows("ПИб-1401-01-00 — $FAVT")
        shows("ФИб-2201-51-00 — $FKFMN")
        data.appendText("\ngroup | 2203 | МХб-2201-52-00\n")
        tap("Обновить список")
        shows("МХб-2201-52-00 — $FKFMN")
    }

    @Test fun searchFiltersAndClears() {
        start()
        compose.onNode(hasSetTextAction()).performTextInput("пиб")
        compose.waitUntil(TIMEOUT) { count(hasText(IVT1)) == 0 }
        shows("ПИб-1401-01-00 — $FAVT")
        tap("Очистить")
        shows(IVT1)
        shows("ФИб-2201-51-00 — $FKFMN")
        assertTrue(compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text.isEmpty())
    }

    @Test fun pickedGroupShowsItsTimetable() {
        start()
        pickGroup()
        shows("ИВТб-1301-01-00") // the top bar
        shows(header(startDay))
        shows(chip(startDay))
        openDay(periodStart) // Monday
        shows("1 пара · 08:20–09:50")
        shows("Лекция · Иванов И.И. · 1-234")
        shows("Математический анализ")
        shows("2 пара · 10:00–11:30")
        shows("Лабораторная работа · 01 подгруппа · Петров П.П. · 2-101")
        shows("Лабораторная работа · 02 подгруппа · Смирнова А.В. · 2-102")
        shows("3 пара · 11:45–13:15")
        shows("Практическое занятие · Кузнецов Д.А. · 1-418а")
        shows("Программирование")
        openDay(periodStart.plusDays(4)) // Friday: no lessons for this group
        shows("Занятий нет")
    }

    @Test fun chosenWeekAndDayAreKeptAcrossRestart() {
        start()
        pickGroup()
        val next = periodStart.plusDays(14)
        tap(week(periodStart))
        tap(week(next))
        shows(header(next)) // the chosen week opens on its first day
        pager().performTouchInput { swipeLeft() }
        shows(header(next.plusDays(1)))
        openDay(next.plusDays(3))
        restart(ready = header(next.plusDays(3)))
        shows(week(next))
    }

    @Test fun refreshReloadsAndErrorScreenRetries() {
        start()
        site.stop()
        tap(IVT1)
        shows("Не удалось загрузить расписание")
        site.start(sitePort)
        tap("Повторить")
        timetableLoaded()
        // An early pair on every weekday, so it shows on whichever day is open.
        data.writeText(data.readText().replace("group | 1302 |", WEEKDAYS.joinToString("") { "$it | 07:00-08:10 | Факультатив | Лекция | Новиков Н.Н. | 1-100\n" } + "\ngroup | 1302 |"))
        tap("Обновить")
        shows("Факультатив")
    }

    @Test fun switchGroupReturnsToPickerForGood() {
        start()
        pickGroup()
        tap("Сменить")
        shows("Выберите группу")
        shows(IVT1)
        restart(ready = "Выберите группу")
        shows(IVT1)
    }

    @Test fun storedTimetableShowsOffline() {
        start()
        pickGroup()
        openDay(periodStart)
        site.stop()
        restart(ready = header(periodStart))
        shows(week(periodStart))
        shows("Лекция · Иванов И.И. · 1-234")
        shows("Математический анализ")
    }

    @Test fun bellTimesTabListsSevenPairs() {
        start()
        pickGroup()
        tap("Звонки")
        listOf("8:20 – 9:50", "10:00 – 11:30", "11:45 – 13:15", "14:00 – 15:30", "15:45 – 17:15", "17:20 – 18:50", "18:55 – 20:25")
            .forEachIndexed { i, times -> shows("${i + 1} пара"); shows(times) }
    }

    @Test fun settingsTabShowsItsRows() {
        start()
        pickGroup()
        tap("Настройки")
        shows("Автоматические обновления")
        shows("Проверять и устанавливать новые версии при запуске")
        compose.onNode(isToggleable()).assertIsOff() // answered "Не разрешать" at the first start
        shows("Проверить наличие обновлений")
        shows("Проверить сейчас")
        shows("О приложении")
    }

    // ---- steps ----

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Closes the app, starts it again on the same data, waits for [ready] and checks the first-start question stays away. */
    private fun restart(ready: String) {
        // The app shows a chosen day first and stores it after: close only once it is stored.
        val prefs = ApplicationProvider.getApplicationContext<VyatsuApplication>().container.preferencesRepository
        compose.waitUntil(TIMEOUT) {
            var shown: String? = null
            scenario!!.onActivity { a -> shown = ViewModelProvider(a)[ScheduleViewModel::class.java].uiState.value.dayDate?.toString() }
            shown == null || runBlocking { prefs.selectedDayDate() } == shown
        }
        scenario?.close()
        launch()
        shows(ready)
        compose.waitForIdle()
        assertTrue("the first-start question came back", count(hasText("Разрешить") or hasText("Не разрешать")) == 0)
    }

    private fun answerFirstRun() {
        tap("Не разрешать")
    }

    /** First start: answer the question and wait for the group list. */
    private fun start() {
        launch()
        answerFirstRun()
        shows(IVT1)
    }

    private fun pickGroup() {
        tap(IVT1)
        shows(week(periodStart))
        timetableLoaded()
    }

    /**
     * Waits until the timetable holds both periods (current and next) with their lessons, i.e. the
     * download has finished. Taps made while it still runs can be undone by it (see the report).
     */
    private fun timetableLoaded() {
        compose.waitUntil(TIMEOUT) {
            var done = false
            scenario!!.onActivity { a ->
                val s = ViewModelProvider(a)[ScheduleViewModel::class.java].uiState.value.schedule
                done = s != null && s.periods.size == 2 && s.daysOf(s.periods[1]).any { it.intervals.isNotEmpty() }
            }
            done
        }
        compose.waitForIdle()
    }

    /** Taps the day's chip (scrolling the chip row to it) and waits for its header. */
    private fun openDay(date: LocalDate) {
        horizontalScroller(widest = false).performScrollToIndex(0).performScrollToNode(hasText(chip(date)))
        tap(chip(date))
        shows(header(date))
    }

    private fun pager() = horizontalScroller(widest = true)

    /** The day pager is the taller of the two horizontal scrollers, the chip row the shorter. */
    private fun horizontalScroller(widest: Boolean): SemanticsNodeInteraction {
        val matcher = hasScrollAction() and SemanticsMatcher("scrolls sideways") {
            it.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange) != null
        }
        compose.waitUntil(TIMEOUT) { count(matcher) >= 2 }
        val nodes = compose.onAllNodes(matcher).fetchSemanticsNodes()
        val pick = if (widest) nodes.maxBy { it.size.height } else nodes.minBy { it.size.height }
        return compose.onAllNodes(matcher)[nodes.indexOf(pick)]
    }

    private fun shows(text: String, substring: Boolean = false) {
        val matcher = hasText(text, substring = substring) or hasContentDescription(text)
        try {
            compose.waitUntil(TIMEOUT) { count(matcher) > 0 }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("'$text' does not show; the screen:\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
        }
    }

    private fun tap(text: String) {
        shows(text)
        compose.onAllNodes(hasText(text) or hasContentDescription(text))[0].performClick()
    }

    private fun count(matcher: SemanticsMatcher) =
        compose.onAllNodes(matcher).fetchSemanticsNodes(atLeastOneRootRequired = false).size

    // ---- dates: the stand-in's two-week periods start on a Monday an even number of weeks after 2024-01-01 ----

    private val today = LocalDate.now(ZoneId.of("Europe/Moscow"))
    private val periodStart: LocalDate = run {
        val monday = if (today.dayOfWeek == DayOfWeek.SUNDAY) today.plusDays(1)
                     else today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        monday.minusWeeks(Math.floorMod(ChronoUnit.WEEKS.between(LocalDate.of(2024, 1, 1), monday), 2L))
    }
    /** The day shown on picking a group: today, or the period's first day on a Sunday (no lessons on Sundays). */
    private val startDay = if (today.dayOfWeek == DayOfWeek.SUNDAY) periodStart else today

    private fun dow(d: LocalDate) = (WEEKDAYS + "Вс")[d.dayOfWeek.value - 1]
    private fun header(d: LocalDate) = (if (d == today) "Сегодня " else "") + dow(d) + " · " + d.format(FULL)
    private fun chip(d: LocalDate) = dow(d) + " " + d.format(DM)
    private fun week(start: LocalDate) = "с " + start.format(DM)

    private companion object {
        const val TIMEOUT = 30_000L
        val WEEKDAYS = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб")
        const val FAVT = "ФАВТ (Факультет автоматики и вычислительной техники)"
        const val FKFMN = "ФКФМН (Факультет компьютерных и физико-математических наук)"
        const val IVT1 = "ИВТб-1301-01-00 — $FAVT"
        val FULL: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val DM: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM")
    }
}
