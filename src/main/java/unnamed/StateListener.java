/*
 * Callback told which segment slot changed; drainTo interrupts slots holding one.
 */
package unnamed;

public interface StateListener {
    void onNodeChanged(Segment segment, int index);
}
