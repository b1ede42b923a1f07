/*
 * A suspending callable that, when invoked, runs the held repeater once.
 */
package unnamed

class DelayedRunContinuation(
	private val mode: Int,
	private val repeater: Repeater,
) {
	suspend operator fun invoke() {
		repeater.run()
	}
}
