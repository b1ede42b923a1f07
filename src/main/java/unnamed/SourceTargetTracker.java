/*
 * Mutable record for a source and a target: source starts ready, target not ready, progress at 0,
 * scale at 1, and all four bounds at -1L. Each tag's name is the given name plus " source" or "
 * target", so "Header" gives "Header source"; a null name throws NullPointerException.
 */
package unnamed;

public final class SourceTargetTracker {
    public final ObservableState sourceReady;
    public final ObservableState targetReady;
    public final FloatState progressFraction;
    public final LongState targetProgress;
    public final FloatState scale;
    public long sourceStart;
    public long sourceEnd;
    public long targetStart;
    public long targetEnd;
    public final Tag sourceTag;
    public final Tag targetTag;

    public SourceTargetTracker(String name) {
        this.sourceReady = LazyKt.stateOf(Boolean.TRUE);
        this.targetReady = LazyKt.stateOf(Boolean.FALSE);
        this.progressFraction = new FloatState(0.0f);
        this.targetProgress = new LongState(0L);
        this.scale = new FloatState(1.0f);
        this.sourceTag = new Tag(name.concat(" source"));
        this.targetTag = new Tag(name.concat(" target"));
        this.sourceStart = -1L;
        this.sourceEnd = -1L;
        this.targetStart = -1L;
        this.targetEnd = -1L;
    }
}
