/*
 * Starts one animation of the owner with a velocity converted from state, runs it on a separate
 * state built from the owner's fields, and returns that state with the reason it ended.
 */
package unnamed

import java.util.concurrent.CancellationException

/**
 * Runs one animation of [owner] towards the target of [source], starting at [timeout],
 * and ends the animation on completion or cancellation.
 */
class RunWithStateLambda(
    val owner: AnimatedValue,
    val state: Any?,
    val source: AnimationPlan,
    val timeout: Long,
    val block: Function1<*, *>?
) : suspend () -> Any? {

    override suspend fun invoke(): Any? = try {
        owner.internalState.velocity = owner.converter.toVector(state) as MotionVector
        owner.targetState.value = source.target
        owner.runningState.value = true
        val current = owner.internalState
        // The driver advances this separate state instead of the owner's internal state, and the
        // outcome returns it as the end state.
        val endState = RunningAnimationState(
            current.converter,
            current.valueState.value,
            MotionVectors.copy(current.velocity),
            current.lastFrameTime,
            Long.MIN_VALUE,
            current.isRunning
        )
        val bound = BoundFlag()
        AnimationDriver.run(endState, source, timeout, FrameStep(owner, endState, block, bound, 0))
        // The flag handed to FrameStep decides the reason: when set, the result is BoundReached,
        // otherwise Finished.
        val reason = if (bound.reached) EndReason.BoundReached else EndReason.Finished
        AnimatedValue.finish(owner)
        AnimationOutcome(endState, reason)
    } catch (e: CancellationException) {
        AnimatedValue.finish(owner)
        throw e
    }
}
