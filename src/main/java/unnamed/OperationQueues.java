/*
 * Keeps a pending and a completed operation queue, and flushPending adds a FLUSH marker only to
 * the pending one.
 */
package unnamed;

public final class OperationQueues {
    public final OperationQueue pendingOps = new OperationQueue();
    public final OperationQueue completedOps = new OperationQueue();

    public final void flushPending() {
        pendingOps.enqueue(Operation.FLUSH);
    }
}
