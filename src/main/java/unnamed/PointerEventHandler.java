/*
 * Supplies two shared pointer input handlers that differ only in their pass value, 0 or 1.
 * Invoking either one returns Unit at once.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerEventHandler implements PointerInputEventHandler {
    public final int pass;

    @Override
    public final Object invoke(PointerInputScope pointerInputScope, Continuation continuation) {
        int pass = this.pass;
        return Unit.INSTANCE;
    }

    public PointerEventHandler(int pass) {
        this.pass = pass;
    }

    static {
        INITIAL_HANDLER = new PointerEventHandler(0);
        MAIN_HANDLER = new PointerEventHandler(1);
    }

    public static final PointerEventHandler INITIAL_HANDLER;

    public static final PointerEventHandler MAIN_HANDLER;
}
