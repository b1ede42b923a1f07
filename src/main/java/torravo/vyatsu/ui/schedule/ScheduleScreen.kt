/*
 * Renders the schedule screen from the view model's UI state: a top bar, then an error with a
 * retry button, a loading spinner, or the selected week's days. The selected day is kept in step
 * in both directions between the view model's dayDate and a horizontal pager. When the state
 * changes, the pager scrolls to the new day. When the user swipes, the new page's date goes back
 * through selectDay. A week dropdown, a row of day chips and pager pages listing numbered time
 * slots share the padding, formatters and day abbreviations defined at the bottom.
 */
package torravo.vyatsu.ui.schedule

import torravo.vyatsu.domain.model.Day
import torravo.vyatsu.domain.model.LessonType
import torravo.vyatsu.domain.model.SchedulePeriod
import torravo.vyatsu.domain.model.TimeSlot
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleScreen(
    viewModel: ScheduleViewModel,
    onSwitchGroup: () -> Unit,
) {
    // collectAsState recomposes the whole screen on every new UI state, so every derived value
    // below is recomputed from the latest state.
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = {
                Text(
                    state.groupName ?: "Расписание",
                    style = MaterialTheme.typography.titleMedium
                )
            },
            actions = {
                if (state.isLoading && state.schedule != null) {
                    // This small spinner shows only while a refresh runs over a schedule that is
                    // already on screen. A first load with no schedule uses the centred spinner in
                    // the else branch instead.
                    CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                }
                TextButton(onClick = { onSwitchGroup() }) {
                    Text("Сменить", style = MaterialTheme.typography.bodyLarge)
                }
                IconButton(onClick = { viewModel.refresh() }) {
                    ComposableSingletonsScheduleScreen.refreshIcon()
                }
            },
            windowInsets = WindowInsets(0.dp),
        )

        val schedule = state.schedule

        Column(Modifier.fillMaxSize().padding(horizontal = 0.dp, vertical = 0.dp)) {
            when {
                // The error view appears only when there is no schedule at all. If a refresh fails
                // while a schedule is loaded, the schedule branch below still wins and the old
                // data stays visible.
                schedule == null && state.isError -> Column(
                    Modifier.fillMaxWidth(),
                    Arrangement.Top,
                    Alignment.CenterHorizontally,
                ) {
                    Text(
                        "Не удалось загрузить расписание",
                        style = MaterialTheme.typography.bodyLarge
                    )
                    TextButton(onClick = { viewModel.refresh() }) { Text("Повторить") }
                }

                schedule != null -> {
                    // The day is searched across all of the schedule's days. If the selected date
                    // matches none of them, only the "no lessons" text is drawn, with no header,
                    // week selector, chips or pager.
                    val day = schedule.days.firstOrNull { it.date == state.dayDate }
                    if (day == null) {
                        Text("Занятий нет", style = MaterialTheme.typography.bodyLarge)
                    } else {
                        // Finds the period whose weekStart equals the selected week and takes its
                        // days. The result is empty when weekStart is null or no period matches.
                        val weekDays = state.weekStart
                            ?.let { schedule.periods.firstOrNull { p -> p.weekStart == it } }
                            ?.let { schedule.daysOf(it) }.orEmpty()
                        // indexOfFirst returns -1 when the selected date is not in this week, and
                        // coerceAtLeast turns that into page 0.
                        val pagerStart =
                            weekDays
                                .indexOfFirst { it.date == state.dayDate }
                                .coerceAtLeast(0)
                        // initialPage is read only when the pager state is first created. Later
                        // selections reach the pager through the effect below, while the pageCount
                        // lambda reads the current weekDays size.
                        val pagerState = rememberPagerState(
                            initialPage = pagerStart,
                            pageCount = { weekDays.size },
                        )
                        // Move the pager to the selected day when the selection changes elsewhere.
                        LaunchedEffect(state.dayDate) {
                            // A target of -1 means the selected day lies outside the shown week,
                            // so no scroll happens. Skipping the scroll when the pager is already
                            // on the target also ends the loop where a swipe calls selectDay and
                            // dayDate then changes.
                            val target = weekDays.indexOfFirst { it.date == state.dayDate }
                            if (target != -1 && target != pagerState.currentPage) {
                                pagerState.scrollToPage(target)
                            }
                        }
                        // Follow page changes made by swiping. The collector outlives a change of
                        // week, so it reads the current week's days, not the first composition's.
                        val currentWeekDays by rememberUpdatedState(weekDays)
                        // Keyed on pagerState, so one collector runs per pager. snapshotFlow emits
                        // the current page as soon as collection starts. So if pagerStart was
                        // coerced to 0, the first day of the week is selected at once.
                        LaunchedEffect(pagerState) {
                            snapshotFlow { pagerState.currentPage }.collect { page ->
                                currentWeekDays.getOrNull(page)?.let { viewModel.selectDay(it.date) }
                            }
                        }
                        // The prefix appears only when the day equals todayDate. A null todayDate
                        // never matches.
                        val dayPrefix = if (day.date == state.todayDate) "Сегодня " else ""
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = hPadding),
                            Arrangement.Start,
                            Alignment.CenterVertically
                        ) {
                            // Produces, for example, "Сегодня Пн · " followed by the date in
                            // dd.MM.yyyy, and takes all row width left of the week selector.
                            Text(
                                dayPrefix + dayName(day.date.dayOfWeek) + " · " + day.date.format(FULL_DATE),
                                Modifier.weight(1f),
                                style = MaterialTheme.typography.titleMedium
                            )
                            // todayWeek is the weekStart of the period that contains today. It
                            // stays null when today is unknown or lies in no period.
                            WeekSelector(
                                periods = schedule.periods,
                                current = state.weekStart,
                                todayWeek = state.todayDate?.let { schedule.periodOf(it)?.weekStart },
                                onSelect = viewModel::selectWeek,
                            )
                        }
                        HorizontalDivider(
                            Modifier.padding(
                                start = hPadding,
                                top = 8.dp,
                                end = hPadding,
                                bottom = 0.dp
                            )
                        )
                        // Chip taps call selectDay directly. The pager then follows through the
                        // dayDate effect above.
                        DayChips(weekDays, state.dayDate, state.todayDate, pagerState, viewModel::selectDay)
                        HorizontalDivider(
                            Modifier.padding(
                                start = hPadding,
                                top = 0.dp,
                                end = hPadding
                            )
                        )
                        // weight(1f) gives the pager all height left under the header, chips and
                        // dividers.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.weight(1f),
                        ) { page ->
                            val pageDay = weekDays.getOrNull(page)
                            // all() is true for an empty intervals list, so a day with no slots
                            // also shows the "no lessons" message, as does a day whose slots all
                            // lack lessons.
                            if (pageDay == null || pageDay.intervals.all { it.lessons.isEmpty() }) {
                                Box(Modifier.fillMaxSize(), Alignment.Center) {
                                    Text("Занятий нет", style = MaterialTheme.typography.bodyLarge)
                                }
                            } else {
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    contentPadding = PaddingValues(vertical = 8.dp),
                                ) {
                                    // The pair number comes from the slot's position in intervals,
                                    // not from any field of the slot.
                                    itemsIndexed(pageDay.intervals) { i, slot ->
                                        LessonSlot(i, slot)
                                    }
                                }
                            }
                        }
                    }
                }

                else -> Row(
                    Modifier.fillMaxWidth(),
                    Arrangement.Center, Alignment.Top
                ) {
                    // Reached when there is no schedule and no error, that is, before the first
                    // load finishes.
                    CircularProgressIndicator()
                }
            }
        }
    }
}

/**
 * Shows the selected period's label as a clickable header that opens a dropdown of all periods.
 * Choosing one closes the menu and passes its weekStart to onSelect. The header reads "Период"
 * when current matches no period.
 */
@Composable
private fun WeekSelector(
    periods: List<SchedulePeriod>,
    current: LocalDate?,
    todayWeek: LocalDate?,
    onSelect: (LocalDate) -> Unit,
) {
    val currentPeriod = periods.firstOrNull { it.weekStart == current }
    // The open/closed flag is local UI state, remembered across recompositions but not kept in the
    // view model.
    var expanded by remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier
                .clip(MaterialTheme.shapes.small)
                .clickable { expanded = true }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = currentPeriod?.let(::weekLabel) ?: "Период",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
            Icon(
                Icons.Default.ArrowDropDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.widthIn(min = 220.dp),
        ) {
            periods.forEach { period ->
                DropdownMenuItem(
                    text = { Text(weekLabel(period), style = MaterialTheme.typography.bodyLarge) },
                    trailingIcon = if (todayWeek == period.weekStart) ({ Text("✓") }) else null,
                    onClick = {
                        expanded = false; onSelect(period.weekStart)
                    },
                )
            }
        }
    }
}

/**
 * Labels a period by its first day only, e.g. "с " plus the date as dd.MM.
 */
private fun weekLabel(period: SchedulePeriod): String =
    "с " + period.weekStart.format(CHIP_DATE)

/**
 * Draws the week's days as a horizontally scrolling row of clickable labels. The row scrolls
 * itself so the chip of the pager's current page stays in view. The highlighted chip follows
 * current (the selected date), not the pager page.
 */
@Composable
private fun DayChips(weekDays: List<Day>, current: LocalDate?, today: LocalDate?, pagerState: PagerState, onSelect: (LocalDate) -> Unit) {
    val listState: LazyListState = rememberLazyListState()
    // animateScrollToItem takes a pixel offset, so the dp padding is converted with the current
    // density.
    val paddingPx = with(LocalDensity.current) { hPadding.toPx() }
    // Keep the chip of the current page in view.
    LaunchedEffect(pagerState, weekDays) {
        // collectLatest cancels a running scroll animation when the page changes again mid-swipe.
        // Keying on weekDays restarts the collector when the week changes. The range check avoids
        // scrolling to a page past the end of a shorter or empty week. The negative offset shifts
        // the target back by one hPadding in pixels.
        snapshotFlow { pagerState.currentPage }.collectLatest { page ->
            if (page in weekDays.indices) listState.animateScrollToItem(page, -paddingPx.toInt())
        }
    }
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = hPadding, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Keys are epoch days, so two days with the same date in one week would give duplicate
        // keys, which the lazy row does not accept.
        items(
            weekDays,
            key = { it.date.toEpochDay() }) { day ->
            val selected = day.date == current
            Text(
                dayName(day.date.dayOfWeek) + " " + day.date.format(CHIP_DATE),
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                modifier = Modifier
                    .clickable { onSelect(day.date) }
                    .padding(horizontal = 8.dp)
            )
        }
    }
}

/**
 * Shared horizontal inset for the header row, dividers, chip row and lesson text, so their edges
 * line up.
 */
val hPadding = 16.dp

/**
 * Draws one time slot as a header line "N пара · HH:mm–HH:mm" framed by primary-coloured rules,
 * followed by its lessons. For example, i = 0 gives "1 пара".
 */
@Composable
internal fun LessonSlot(i: Int, slot: TimeSlot) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            // The width includes hPadding, and the start padding removes it again, so the visible
            // lead rule is 10dp long and starts at the shared inset.
            HorizontalDivider(
                Modifier.width(10.dp + hPadding).padding(start = hPadding),
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                "${i + 1} пара · ${slot.start.format(TIME)}–${slot.end.format(TIME)}",
                Modifier.padding(horizontal = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
            HorizontalDivider(
                Modifier.weight(1f).padding(end = hPadding),
                color = MaterialTheme.colorScheme.primary
            )
        }
        if (slot.lessons.isEmpty()) {
            // A dash is shown for an empty slot inside a day that has other lessons. Days whose
            // slots are all empty never reach this point, because the pager shows its own message
            // for them.
            Text("—", style = MaterialTheme.typography.bodyMedium)
        } else slot.lessons.forEachIndexed { lessonIndex, lesson ->
            SelectionContainer {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 2.dp)
                        .let { if (lessonIndex % 2 != 0) it.background(MaterialTheme.colorScheme.surfaceContainer) else it }
                ) {
                    // listOfNotNull drops null parts and the filter drops blank ones. For example,
                    // a type label, null subgroup, a teacher and a blank room join to "label ·
                    // teacher". OTHER is left out so it shows no label.
                    val info = listOfNotNull(
                        if (lesson.type == LessonType.OTHER) null else lesson.type.label,
                        lesson.subgroup,
                        lesson.teacher,
                        lesson.room,
                    ).filter { it.isNotBlank() }.joinToString(" · ")
                    if (info.isNotEmpty()) Text(
                        info,
                        Modifier.padding(horizontal = hPadding),
                        MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // A null or blank subject falls back to the lesson's raw text.
                    val title = lesson.subject?.takeIf { it.isNotBlank() } ?: lesson.raw
                    if (title.isNotEmpty()) Text(
                        title,
                        Modifier.padding(horizontal = hPadding),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // The placeholder appears only when both lines above are skipped, so every
                    // lesson occupies at least one text row.
                    if (info.isEmpty() && title.isEmpty()) Text(
                        "пусто",
                        Modifier.padding(horizontal = hPadding),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

private val FULL_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val TIME = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Returns the fraction of an item's size inside the list viewport. For example, with offset -50,
 * size 200 and viewport 0..1000, the visible part is 0..150, giving 150 / 200 = 0.75. An item
 * fully outside the viewport, or of size 0, hits the early return and yields 0 instead of a
 * division by zero.
 */
private fun getVisiblePercentage(item: LazyListItemInfo, info: LazyListLayoutInfo): Float {
    val viewportStart = info.viewportStartOffset
    val viewportEnd = info.viewportEndOffset

    val itemStart = item.offset
    val itemEnd = item.offset + item.size

    val visibleStart = maxOf(itemStart, viewportStart)
    val visibleEnd = minOf(itemEnd, viewportEnd)

    val visibleSize = visibleEnd - visibleStart

    if (visibleSize <= 0) return 0f

    return visibleSize.toFloat() / item.size
}

/**
 * Used for both chip labels and week labels.
 */
private val CHIP_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM")

/**
 * The when covers every DayOfWeek constant, so no else branch is needed. A two-letter abbreviation
 * is returned for each day.
 */
private fun dayName(dow: DayOfWeek): String = when (dow) {
    DayOfWeek.MONDAY -> "Пн"; DayOfWeek.TUESDAY -> "Вт"; DayOfWeek.WEDNESDAY -> "Ср"; DayOfWeek.THURSDAY -> "Чт"
    DayOfWeek.FRIDAY -> "Пт"; DayOfWeek.SATURDAY -> "Сб"; DayOfWeek.SUNDAY -> "Вс"
}
