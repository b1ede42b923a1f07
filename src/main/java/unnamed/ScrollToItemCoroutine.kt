package unnamed

/**
 * A coroutine that scrolls a list so that the item at [index] is centred in the viewport.
 * Nothing happens when the index is out of the bounds of [items] or the item is already at least 90% visible.
 *
 * @param items The list whose size bounds the index
 * @param listState The list state used for scrolling
 * @param offset The pixel offset to adjust the final position
 * @param completion The continuation for coroutine completion
 */
class ScrollToItemCoroutine(
    val items: List<*>,
    val listState: ListScrollState,
    val offset: Float,
    completion: Continuation<*>?
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    /**
     * Resume point: 1 after scrolling to an item that is laid out, 2 after scrolling to one that
     * is not.
     */
    var label = 0

    override fun create(completion: Continuation<*>, value: Any?): Continuation<*> {
        val suspend = ScrollToItemCoroutine(items, listState, offset, completion)
        // The index is the lambda's first argument. It is stored on the new instance because
        // invokeSuspend reads it from the field.
        suspend.index = (value as Number).toInt()
        return suspend
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p2 as Continuation<*>, (p1 as Number).toInt()) as ScrollToItemCoroutine).invokeSuspend(UnitSingleton.INSTANCE)

    var index = 0

    @Suppress("NAME_SHADOWING")
    override fun invokeSuspend(result: Any?): Any? {
        val index = this.index
        val COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                // An out-of-range index, including any index into an empty list, ends the
                // coroutine without scrolling.
                if (index < 0 || index >= items.size) {
                    return UnitSingleton.INSTANCE
                }

                val result = listState.layoutInfo()
                val layoutInfo = result.visibleItems
                val vertical = result.viewportEnd
                val before = result.viewportStart
                val visibleItem = layoutInfo.find { it.index == index }
                return if (visibleItem != null) {
                    val size = visibleItem.size
                    val position = visibleItem.offset

                    // The item is clipped to the viewport. With a viewport of 0..1000, an item at
                    // 900 with size 200 shows 100 px, a ratio of 0.5, so it gets scrolled.
                    val end = minOf(position + size, vertical)
                    val start = maxOf(position, before)
                    val previewHeight = end - start
                    val visibilityRatio =
                        if (previewHeight <= 0) 0f else previewHeight.toFloat() / size

                    if (visibilityRatio < 0.9f) {
                        this.index = index
                        this.label = 1
                        // With a viewport of 0..1000, size 200 and offset 0, the passed offset is
                        // -(500 - 100 - 0) = -400.
                        if (listState.scroll(
                                ScrollPriority.Default,
                                ScrollToItemAction(listState, index, -((vertical - before) / 2f - size / 2f - offset).toInt(), null),
                                this
                            ) === COROUTINE_SUSPENDED
                        )
                            return COROUTINE_SUSPENDED
                    }
                    UnitSingleton.INSTANCE
                } else {
                    // The item is not laid out yet, so its size is estimated from the visible items (at least 150).
                    val viewportCenter = (vertical - before) / 2f
                    // With no visible items, average() returns NaN and NaN.toInt() is 0, so the
                    // 150 floor applies.
                    val averageItemSize = layoutInfo.map { it.size }.average().toInt()
                    val targetSize = (if (averageItemSize < 150) 150 else averageItemSize)
                    val position = -(viewportCenter - targetSize / 2f - offset).toInt()

                    this.index = index
                    this.label = 2
                    if (listState.scroll(
                            ScrollPriority.Default,
                            ScrollToItemAction(listState, index, position, null),
                            this
                        ) === COROUTINE_SUSPENDED
                    )
                        return COROUTINE_SUSPENDED
                    UnitSingleton.INSTANCE
                }
            }

            1, 2 -> {
                ResultChecks.throwOnFailure(result)
            }

            else -> {
                Guard.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return UnitSingleton.INSTANCE
    }
}
