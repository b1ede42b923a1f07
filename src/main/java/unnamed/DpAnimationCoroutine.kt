package unnamed

/**
 * A coroutine for animating Dp values.
 * Snaps to the target value when [animate] is false, otherwise animates towards it.
 *
 * @param state The animation state
 * @param target The target Dp value
 * @param animate Whether to animate instead of snapping
 * @param clock Not used; [create] always passes null
 * @param animationSpec The animation specification
 * @param completion The continuation for coroutine completion
 */
class DpAnimationCoroutine(
    val state: DpAnimationState,
    val target: Float,
    val animate: Boolean,
    clock: AnimationClock?,
    val animationSpec: AnimationSpec,
    completion: Continuation<*>?
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    /**
     * Resume point: 0 on first entry, 1 after the snap, 2 after the animation. Any other value is
     * rejected.
     */
    var label = 0

    override fun create(completion: Continuation<*>, value: Any?): Continuation<*> =
        DpAnimationCoroutine(state, target, animate, null, animationSpec, completion)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p2 as Continuation<*>, p1 as CoroutineScope) as DpAnimationCoroutine).invokeSuspend(UnitSingleton.INSTANCE)

    @Suppress("NAME_SHADOWING")
    override fun invokeSuspend(result: Any?): Any? {
        val COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                // When the current value already equals the target, nothing is snapped or animated
                // and the coroutine completes at once with Unit.
                if (!DpValue.areEqual((state.valueState.getValue() as DpValue).value, this.target)) {
                    if (!animate) {
                        val snapTo = DpValue(this.target)
                        // The label is set before the call, so a resumed invocation goes to the
                        // branch that only rethrows a failure and then completes.
                        this.label = 1
                        if (state.snapTo(this, snapTo) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        val currentValue = (state.valueState.getValue() as DpValue).value
                        val vectorizedAnimationSpec: AnimationSpec? =
                            when {
                                DpValue.areEqual(currentValue, 0f) -> ValueSnapshot(0L)

                                DpValue.areEqual(currentValue, 0f) -> SpringDpSpec()
                                DpValue.areEqual(currentValue, 0f) -> TweenDpSpec()
                                else -> null
                            }
                        val target = this.target

                        // Set before the animation call for the same reason as the snap branch. On
                        // resumption this lands in the shared 1, 2 branch.
                        this.label = 2
                        if (DpAnimations.animate(
                                this.state,
                                target,
                                vectorizedAnimationSpec,
                                this.animationSpec,
                                this
                            ) === COROUTINE_SUSPENDED
                        ) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
            }

            // Both suspension points end the same way: a failed result is rethrown, otherwise the
            // coroutine completes with Unit.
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
