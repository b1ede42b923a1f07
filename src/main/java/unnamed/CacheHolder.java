/*
 * Creates a Provider over the config's executor with a reference back to this holder and returns
 * it as the cache; sequence keeps the creation time passed in.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class CacheHolder implements CacheSource {
    public final long sequence;
    public final LinkedHashMap entries;
    public final Provider cache;

    public CacheHolder(Config config, long creationTime) {
        sequence = creationTime;
        entries = new LinkedHashMap();
        Executor e = config.executor;
        final CacheHolder _this = this;
        cache = new Provider(e, _this, 1);
    }

    @Override public final Cache getCache() {
        return cache;
    }
}
