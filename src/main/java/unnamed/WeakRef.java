/*
 * WeakReference with no added behaviour; the referent may be cleared once no strong reference to
 * it remains.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakRef extends WeakReference {
    public WeakRef(Object obj) {
        super(obj);
    }
}
