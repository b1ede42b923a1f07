/*
 * Callback that passes a key from an origin receiver to a sink with an opcode.
 */
package unnamed;

public interface Dispatcher {
    void dispatch(Object key, Receiver origin, Sink sink, int opcode);
}
