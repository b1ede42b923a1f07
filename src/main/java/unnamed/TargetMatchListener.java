/*
 * Sets matched once any onEvent call passes the very target object by identity; the event argument
 * is ignored and matched never resets.
 */
package unnamed;

public final class TargetMatchListener implements DatabaseWriter {
    public boolean matched = false;
    public final TrackedObject target;

    public TargetMatchListener(TrackedObject target) {
        this.target = target;
    }

    @Override
    public final void onEvent(TableInfo event, Object data) {
        if (data == target) {
            matched = true;
        }
    }
}
