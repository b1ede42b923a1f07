/*
 * FunctionReference subclass whose constructors forward their arguments in the superclass order;
 * the five-argument form supplies CallableMarker.NO_RECEIVER as receiver.
 */
package unnamed;

public class DefaultTypeKey extends FunctionReference {
    public DefaultTypeKey(int arity, Class owner, String name, String signature, int flags) {
        super(arity, flags, owner, CallableMarker.NO_RECEIVER, name, signature);
    }

    public DefaultTypeKey(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, flags, owner, receiver, name, signature);
    }
}
