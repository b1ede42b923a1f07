/*
 * A Transformer whose transform does one of four jobs chosen by kind, with first, second and value
 * holding that job's inputs: kind 0 draws an image over the content, 1 applies an animation frame
 * to a scroller, 2 places a placeable, and any other kind, including 3 from the decay constructor,
 * advances a decay animation per frame. The typed constructors fix kinds 2 and 3; the general one
 * takes kind as given, so its first and second must match the casts of the chosen case.
 */
package unnamed;

public final class MultiStep implements Transformer {
    public MultiStep(Placeable placeable, OffsetNode node, float value) {
        this.kind = 2;
        this.first = placeable;
        this.second = node;
        this.value = value;
    }

    public MultiStep(DecayAnimationState state, float value, Transformer callback) {
        this.kind = 3;
        this.first = state;
        this.value = value;
        this.second = callback;
    }

    public final float value;
    public final Object first;
    public final Object second;

    public MultiStep(float value, Object first, Object second, int kind) {
        this.kind = kind;
        this.value = value;
        this.first = first;
        this.second = second;
    }

    public final int kind;

    @Override
    public final Object transform(Object input) {
        switch (this.kind) {
            case 0: {
                ImageHandle image = (ImageHandle) this.first;
                ImageStyle style = (ImageStyle) this.second;
                DrawingScope drawScope = (DrawingScope) input;
                drawScope.drawContent();
                CanvasScope canvasScope = drawScope.canvasScope;
                DrawContext drawContext = canvasScope.drawContext;
                long size = drawContext.getSize();
                // The save is undone in the finally block, so a failing drawImage still leaves the
                // canvas state balanced.
                drawContext.getCanvas().save();
                try {
                    DrawTransform transform = (DrawTransform) drawContext.transform;
                    transform.translate(this.value, 0.0f);
                    transform.rotate(45.0f, 0L);
                    canvasScope.drawImage(image, style);
                } finally {
                    DrawHelpers.restoreCanvas(drawContext, size);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                FloatHolder animatableState = (FloatHolder) this.first;
                Scroller scroller = (DelegatingScroller) this.second;
                AnimationRun animatable = (AnimationRun) input;
                // clamp the current animation value to the requested bound
                float target = 0.0f;
                // A positive value caps the animation from above, a negative one from below, and
                // zero leaves target at 0.
                if (this.value > 0f) {
                    target = ((Number) animatable.currentValue.getValue()).floatValue();
                    if (target > this.value) {
                        target = this.value;
                    }
                } else if (this.value < 0f) {
                    target = ((Number) animatable.currentValue.getValue()).floatValue();
                    if (target < this.value) {
                        target = this.value;
                    }
                }
                float delta = target - animatableState.value;
                // scrollBy runs on every frame because it is the first operand; the animation is
                // cancelled when the scroller consumes less than delta or the value was clamped.
                // For value 100, current 130 and state 90: target 100, delta 10, and the clamp
                // cancels even if all 10 is consumed.
                if (delta != scroller.scrollBy(delta) || target != ((Number) animatable.currentValue.getValue()).floatValue()) {
                    animatable.cancel();
                }

                // The stored value advances by the requested delta, not by what the scroller
                // consumed.
                animatableState.value += delta;
                return Unit.INSTANCE;
            }
            case 2: {
                Placeable placeable = (Placeable) this.first;
                Placer composeContainer = (Placer) input;
                ValueProvider provider = ((OffsetNode) this.second).offsetProvider;

                // A present offsetProvider overrides value; the shift is truncated toward zero, so
                // 3.9 places at x=3.
                float shift = (provider != null) ? ((Number) provider.get()).floatValue() : this.value;
                Placer.place(composeContainer, placeable, (int) shift, 0);
                return Unit.INSTANCE;
            }

            default: {
                DecayAnimationState quanticSchedule = (DecayAnimationState) this.first;
                Transformer node = (Transformer) this.second;
                long nano = (Long) input;
                // Long.MIN_VALUE marks that no frame has run yet, so the first frame counts zero
                // elapsed time.
                if (quanticSchedule.lastFrameNanos == Long.MIN_VALUE) {
                    quanticSchedule.lastFrameNanos = nano;
                }

                float phase = quanticSchedule.value;

                FloatVector phaseVector = new FloatVector(phase);
                FloatVector defaultPhaseVector = DecayAnimationState.targetVector;
                // With value 0 the play time is the spec's full duration, jumping to the target;
                // otherwise it is the nanos elapsed since the last frame divided by value, for
                // example 32,000,000 over 2 gives 16,000,000.
                long packet = value == 0f ? quanticSchedule.spec.getDurationNanos(new FloatVector(phase), defaultPhaseVector, quanticSchedule.velocity) : MathHelpers.roundToLong((nano - quanticSchedule.lastFrameNanos) / value);

                float nextPhase = ((FloatVector) quanticSchedule.spec.getValueFromNanos(packet, phaseVector, defaultPhaseVector, quanticSchedule.velocity)).value;

                // Value, velocity and frame time are all stored, so each frame evaluates the spec
                // afresh from the current state over only the latest interval.
                quanticSchedule.velocity = (FloatVector) quanticSchedule.spec.getVelocityFromNanos(packet, phaseVector, defaultPhaseVector, quanticSchedule.velocity);
                quanticSchedule.lastFrameNanos = nano;

                float numWaitCycles = quanticSchedule.value - nextPhase;
                quanticSchedule.value = nextPhase;
                // The callback gets the old value minus the new one, the amount the animation
                // moved this frame.
                node.transform(numWaitCycles);
                return Unit.INSTANCE;
            }
        }
    }
}
