/*
 * Continuation that, when resumed, stores the result, sets the sign bit of label and re-enters
 * establishTextInputSession with itself, then reports suspension.
 */
package unnamed;

public final class SuspendResumeState extends Continuation2 {

    public Object result;
    public int label;

    public SuspendResumeState(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;

        TextInputSessionHelper.establishTextInputSession(null, null, this);

        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
