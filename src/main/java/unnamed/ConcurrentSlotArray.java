/*
 * Segment of a channel whose slots live in one AtomicReferenceArray of twice the segment size:
 * even cells hold items, odd cells hold states. drainTo uses casSlot, setItem and finishSegment to
 * move a slot whose state is a listener into an interrupted state, clear its item and notify the
 * owning ChannelCore.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ConcurrentSlotArray extends Segment {
    public final ChannelCore owner;
    public final AtomicReferenceArray slots;

    public ConcurrentSlotArray(long id, ConcurrentSlotArray previous, ChannelCore owner, int pointers) {
        super(id, previous, pointers);
        this.owner = owner;
        this.slots = new AtomicReferenceArray(ChannelStates.SEGMENT_SIZE * 2);
    }

    @Override
    public final int getSegmentSize() {
        return ChannelStates.SEGMENT_SIZE;
    }

    @Override // unnamed.Segment
    public final void drainTo(int index, CoroutineContext2 coroutineContext2) {
        // isSender selects INTERRUPTED_SEND over INTERRUPTED_RECEIVE; for example, index
        // SEGMENT_SIZE + 3 becomes sender-side slot 3.
        boolean isSender;
        AtomicReferenceArray atomicReferenceArray = this.slots;
        int segmentSize = ChannelStates.SEGMENT_SIZE;
        // Indices at or above the segment size address the sending side of the slot.
        if (index >= segmentSize) {
            isSender = true;
        } else {
            isSender = false;
        }
        if (isSender) {
            index -= segmentSize;
        }
        atomicReferenceArray.get(index * 2);
        while (true) {
            Object state = getState(index);
            if (!(state instanceof StateListener) && !(state instanceof WrappedListener)) {
                if (state != ChannelStates.INTERRUPTED_SEND && state != ChannelStates.INTERRUPTED_RECEIVE) {
                    // Another party is resuming this slot, so the loop spins until its state
                    // settles.
                    if (state == ChannelStates.RESUMING_BY_BUFFER || state == ChannelStates.RESUMING_BY_RECEIVER) {
                        continue;
                    }
                    if (state != ChannelStates.DONE_RECEIVE && state != ChannelStates.BUFFERED && state != ChannelStates.CLOSED) {
                        ErrorLogger.report(state, "unexpected state: ");
                        return;
                    }
                } else {
                    setItem(index, null);
                }
            } else {
                // On a lost CAS the state is reread; the item is cleared and the owner notified
                // only after the CAS succeeds.
                if (!casSlot(state, index, isSender ? ChannelStates.INTERRUPTED_SEND : ChannelStates.INTERRUPTED_RECEIVE)) {
                    continue;
                }
                setItem(index, null);
                finishSegment(index, !isSender);
            }
            return;
        }
    }

    public final boolean casSlot(Object expected, int index, Object update) {
        int stateIndex = (index * 2) + 1;
        // Retries only while the cell still holds expected; once it holds anything else the method
        // returns false.
        while (!this.slots.compareAndSet(stateIndex, expected, update)) {
            if (this.slots.get(stateIndex) != expected) {
                return false;
            }
        }
        return true;
    }

    public final Object getState(int index) {
        return this.slots.get((index * 2) + 1);
    }

    public final void finishSegment(int index, boolean isReceiver) {
        if (isReceiver) {
            long segmentSize = ChannelStates.SEGMENT_SIZE;
            // Converts to a channel-wide index: segment id 2, slot 5 gives 2 * SEGMENT_SIZE + 5.
            this.owner.awaitBufferExpansion(id * segmentSize + index);
        }
        onSlotCleaned();
    }

    public final void setItem(int index, Object item) {
        this.slots.set(index * 2, item);
    }

    public final void setState(int index, Object state) {
        this.slots.set((index * 2) + 1, state);
    }
}
