/*
 * Puts several unrelated suspend bodies behind one suspend (CoroutineScope) function type, and
 * invoke picks the body from the kind number fixed at construction. The five generic slots owner,
 * state, source, timeout and block carry each body's inputs and are cast back to concrete types
 * inside that body. A constructor must therefore put each argument in the slot its kind reads. The
 * secondary constructors fill the slots for kinds 3, 4 and 6, and other kinds come through the
 * general constructors.
 */
package unnamed

import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Several suspend blocks that share one type; [kind] selects the body that runs.
 */
class SuspendTaskLambda(
    val owner: Any?,
    val state: Any?,
    val source: Any?,
    val timeout: Any?,
    val block: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Any? {

    /**
     * Leaves owner null, and only the text-field bodies of kinds 1 and 2 read owner.
     */
    constructor(state: Any?, source: Any?, timeout: Any?, block: Any?, kind: Int) :
        this(null, state, source, timeout, block, kind)

    /**
     * The host goes into source, the runner body into timeout and the frame clock into block,
     * which matches the casts in runRecomposition.
     */
    constructor(host: RecompositionHost, body: RunnerBody, clock: FrameClock) :
        this(null, null, host, body, clock, 3)

    /**
     * The view model goes into timeout and the school id into block, where loadSchool reads them.
     */
    constructor(viewModel: SearchViewModel, schoolId: String) :
        this(null, null, null, viewModel, schoolId, 4)

    /**
     * Handler and callback go into timeout and source. Kind 6 has no branch of its own and reaches
     * awaitGestures through else.
     */
    constructor(
        area: PointerInputArea,
        handler: Function3<*, *, *, *>,
        callback: Function1<*, *>,
        gestureState: GestureState
    ) : this(null, area, callback, handler, gestureState, 6)

    /**
     * Any kind outside 0 to 5 also runs awaitGestures.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> collectViewBound(scope)
        1 -> collectTextValue()
        2 -> bringCursorIntoView()
        3 -> runRecomposition(scope)
        4 -> loadSchool(scope)
        5 -> onDateSelected()
        else -> awaitGestures(scope)
    }

    /**
     * Keeps a handle for the collector's view in the holder while collector.source runs. The
     * optional callback in source gets the handle before the holder does.
     */
    private suspend fun collectViewBound(scope: CoroutineScope): Nothing {
        val collector = state as ViewBoundCollector
        val holder = timeout as ViewBoundHolder
        val viewScope = ViewBoundScope(collector.view)
        val handle = ViewBoundHandle(collector.view, ViewBoundListener(block as ViewBoundRequest), viewScope)
        // When the debug flag is set, a job over the holder and view scope runs in the given scope
        // alongside the collection.
        if (ViewBoundFlags.DEBUG) {
            scope.launch(block = ViewBoundJob(holder, viewScope, 2))
        }
        @Suppress("UNCHECKED_CAST")
        val onHandle = source as ((ViewBoundHandle) -> Unit)?
        onHandle?.invoke(handle)
        holder.current = handle
        try {
            // Never returns normally; the holder is cleared when it ends.
            collector.source(handle)
        } finally {
            holder.current = null
        }
    }

    /**
     * Collects the text source's values as a flow into a collector bound to the field state. The
     * field state is released whether collection ends normally, fails or is cancelled.
     */
    private suspend fun collectTextValue(): Any? {
        val fieldState = owner as TextFieldLayoutState
        try {
            StateObservation.flowOf(ValueSnapshot(state as TextValueSource, 2))
                .collect(
                    ValueCollector(
                        fieldState,
                        source as ValueStateHolder,
                        timeout as ValueSettings,
                        block as ValueCallbacks,
                        1
                    )
                )
        } finally {
            TextFieldStates.release(fieldState)
        }
        return Unit
    }

    /**
     * Brings the cursor at the end of the selection into view, after mapping that offset through
     * the translator.
     */
    private suspend fun bringCursorIntoView(): Any? {
        val target = owner as BringIntoViewTarget
        val value = state as SelectionValue
        val measureInput = (source as TextFieldLayoutState).textDelegate
        val layout = (timeout as LayoutResultHolder).layout
        val translator = block as OffsetTranslator
        val offset = translator.toTransformed(TextRanges.end(value.selection))
        // An offset inside the text uses its own cursor bounds. An offset at or past the end uses
        // the previous character, so with a five-character text, offset 5 reads cursorBounds(4).
        val bounds = if (offset < layout.input.text.text.length) {
            layout.cursorBounds(offset)
        } else if (offset != 0) {
            layout.cursorBounds(offset - 1)
        } else {
            // Empty text: a one pixel wide area as tall as the minimal text height.
            val size = TextMeasure.minSize(measureInput.style, measureInput.density, measureInput.fontResolver)
            // The low 32 bits of the packed size value are used as the height.
            Bounds(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
        }
        target.bringIntoView(bounds)
        return Unit
    }

    /**
     * Claims the host for the calling job and runs the runner body until it and its children
     * finish. The claim is released even on failure or cancellation.
     */
    private suspend fun runRecomposition(scope: CoroutineScope): Any? {
        val callingJob = scope.coroutineContext.job
        val host = source as RecompositionHost
        // Under the state lock, a recorded close cause is rethrown first. After that, a shut-down
        // host and a second concurrent runner are both rejected.
        synchronized(host.stateLock) {
            host.closeCause?.let { throw it }
            if (host.state.value <= RunnerState.ShuttingDown) {
                throw IllegalStateException("Recomposer shut down")
            }
            if (host.runnerJob != null) {
                throw IllegalStateException("Recomposer already running")
            }
            host.runnerJob = callingJob
            host.updateStateLocked()
        }
        // The apply observer is registered globally here and disposed in the finally block through
        // the registration.
        val observer = ApplyObserver(9, host)
        SnapshotGlobals.advance(SnapshotGlobals.defaultAction)
        synchronized(SnapshotGlobals.lock) {
            SnapshotGlobals.applyObservers = SnapshotGlobals.applyObservers + observer
        }
        val registration = ObserverRegistration(observer)
        val info = host.info
        // Append the host info to the shared ordered set, retrying until the update wins.
        do {
            val current = RecompositionHost.runningHosts.value
            val links = current.links
            // If the info is already listed, the set stays the same and the loop ends without a
            // write. With A as the last entry, adding B links A forward to B and gives B A as
            // previous and END as next.
            val updated = if (links.containsKey(info)) {
                current
            } else if (current.isEmpty()) {
                OrderedInfoSet(info, info, links.put(info, Links(ChainMarkers.END, ChainMarkers.END)))
            } else {
                val last = current.last
                val lastLinks = links[last]!!
                OrderedInfoSet(
                    current.first,
                    info,
                    links.put(last, Links(lastLinks.previous, info)).put(info, Links(last, ChainMarkers.END))
                )
            }
        } while (current !== updated && !RecompositionHost.runningHosts.compareAndSet(current, updated))
        try {
            val known = synchronized(host.stateLock) {
                host.knownCompositionsLocked()
            }
            // Every composition known to the host is invalidated before the runner body starts.
            for (i in known.indices) {
                known[i].invalidateAll()
            }
            coroutineScope(RunnerBlock(timeout as RunnerBody, block as FrameClock, 11))
        } finally {
            registration.dispose()
            synchronized(host.stateLock) {
                // Only this run's own job is cleared from the host before its state is recomputed.
                if (host.runnerJob === callingJob) {
                    host.runnerJob = null
                }
                host.updateStateLocked()
            }
            HostInfo.unregister(host.info)
        }
        return Unit
    }

    /**
     * Stores the school id as a setting, looks up the school's name among the loaded schools,
     * reads the two stored dates and publishes all of them in one state update.
     */
    private suspend fun loadSchool(scope: CoroutineScope): Any? {
        val viewModel = timeout as SearchViewModel
        val schoolId = block as String
        val settings = viewModel.settings
        DatabaseCalls.perform(SettingStatement(schoolId, 6), settings.holder.database, false, true)
        val entry = viewModel.schools.load().firstOrNull { it.id == schoolId }
        val schoolName = entry?.name
        // A missing or unparsable date string yields null instead of failing the load.
        val currentDate = runCatching {
            (DatabaseCalls.perform(SettingQuery(5), settings.holder.database, true, false) as String?)
                ?.let { LocalDate.parse(it) }
        }.getOrNull()
        val selectedDate = runCatching {
            (DatabaseCalls.perform(SettingQuery(12), settings.holder.database, true, false) as String?)
                ?.let { LocalDate.parse(it) }
        }.getOrNull()
        viewModel.stateFlow.value = viewModel.stateFlow.value.copy(
            isLoading = false,
            schoolName = schoolName,
            currentDate = currentDate,
            selectedDate = selectedDate
        )
        // Both follow-up jobs are launched in the caller's scope and are not awaited here.
        scope.launch(block = SearchViewModelJob(viewModel, schoolId, 0))
        scope.launch(block = SearchViewModelJob(viewModel, schoolId, 1))
        return Unit
    }

    /**
     * Saves the chosen date and picks which schedule day to show for the period.
     */
    private suspend fun onDateSelected(): Any? {
        val viewModel = timeout as SearchViewModel
        val instant = block as LocalDate
        var day: LocalDate? = DateSource.today()
        val days = (state as ScheduleDataSource).daysFor(source as SchoolPeriod)
        // Keep today when it is listed, otherwise fall back to the first listed day.
        if (days.none { it.date == day }) {
            // With days Mon and Tue listed and today absent, Mon is chosen. With no days, day
            // becomes null and no preference is written.
            day = days.firstOrNull()?.date
        }
        // Dates are stored through LocalDate.toString, which gives the ISO form that
        // LocalDate.parse accepts.
        viewModel.settings.writeCacheEntry(instant.toString())
        if (day != null) {
            viewModel.settings.writePreference(day.toString())
        }
        viewModel.stateFlow.value = viewModel.stateFlow.value.copy(
            currentDate = instant,
            selectedDate = day
        )
        return Unit
    }

    /**
     * Hands the pointer area and a GestureHandler built from the scope, handler, callback and
     * gesture state to PointerScopes.forEachGesture.
     */
    private suspend fun awaitGestures(scope: CoroutineScope): Any? {
        PointerScopes.forEachGesture(
            state as PointerInputArea,
            GestureHandler(scope, timeout as Function3<*, *, *, *>, source as Function1<*, *>, block as GestureState)
        )
        return Unit
    }
}
