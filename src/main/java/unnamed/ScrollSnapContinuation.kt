/*
 * On a gesture event, picks the x or y component of duration by the slider's orientation, asks the
 * snap behavior to fling that distance, and writes the result into the animated value's matching
 * axis.
 */
package unnamed

class ScrollSnapContinuation(
	private val source: SliderState,
	private val destination: AnimatedValue,
	private val duration: Long,
) {
	suspend fun invoke(event: GestureEvent) {
		val state = source
		val animatedValue = destination
		val prevValue = animatedValue.value

		val snap = state.snapBehavior
		val frame = AnimationFrame(state, event)

		val distance = state.applyDirection(
			if (state.orientation == Orientation.Horizontal) {
				FloatMath.x(duration)
			} else {
				FloatMath.y(duration)
			}
		)

		val next = snap.fling(frame, distance)
		// The fling result goes back through applyDirection, just as distance did.
		val newValue = state.applyDirection(next)
		// The last argument selects which component keeps its previous value.
		animatedValue.value = if (state.orientation == Orientation.Horizontal) {
			FloatMath.copy(prevValue, newValue, 0.0F, 2)
		} else {
			FloatMath.copy(prevValue, 0.0F, newValue, 1)
		}
	}
}
