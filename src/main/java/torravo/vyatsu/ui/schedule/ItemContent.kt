/*
 * Draws the lazy-list row at an index as a LessonSlot.
 */
package torravo.vyatsu.ui.schedule

import torravo.vyatsu.domain.model.TimeSlot
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ItemContent(
    private val items: List<Any>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Any item that is not a TimeSlot throws ClassCastException here.
        val slot = items[index] as TimeSlot

        LessonSlot(index, slot)
    }
}
