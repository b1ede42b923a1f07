/*
 * Computes a value once, on the first getValue, and shares it among threads. It uses
 * double-checked locking on this instance, with the volatile field as the fast path.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Lazy, Serializable {

    public Function0 initializer;

    public volatile Object value;

    public final Object lock;

    @Override
    public final Object getValue() {
        Object _v1 = value;
        if (_v1 != Uninitialized.VALUE) {
            return _v1;
        }

        synchronized (lock) {
            Object _v2 = value;
            if (_v2 != Uninitialized.VALUE) {
                return _v2;
            } else {
                Function0 initializer = this.initializer;

                Object initValue = initializer.invoke();
                value = initValue;
                // Dropping the initializer after success frees whatever it captured. If invoke
                // throws, value stays Uninitialized.VALUE and a later call runs the initializer
                // again.
                this.initializer = null;
                return initValue;
            }
        }
    }

    public SynchronizedLazy(Function0 initializer) {
        this.initializer = initializer;
        this.value = Uninitialized.VALUE;
        this.lock = this;
    }

    @Override
    public final String toString() {
        return value != Uninitialized.VALUE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
