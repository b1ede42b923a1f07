/*
 * Continuation that, when resumed, stores the result, sets the sign bit of label and calls
 * owner.execute(0L, this) again, so execution continues with this frame as its continuation.
 */
package unnamed;

public final class CoroutineFrame extends ContinuationImpl {
    public final SuspendTarget owner;
    public Object result;
    public int label;

    public CoroutineFrame(SuspendTarget owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes; the lower bits of label are kept.
        this.label |= Integer.MIN_VALUE;
        SuspendTarget target = this.owner;
        return target.execute(0L, this);
    }
}
