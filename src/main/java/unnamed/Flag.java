/*
 * Resolves one typed setting: a non-null argument is returned as is. Otherwise the main thread
 * reads the value left by the last refresh, while a worker thread first reloads every registered
 * flag and then calls this flag's own loader.
 */
package unnamed;

public final class Flag<V> {
    public static final Object refreshLock = new Object();
    public final Object instanceLock;
    public volatile V cachedValue = null;
    public volatile V refreshedValue = null;
    public final String key;
    public final V defaultValue;
    public final V serverDefault;
    public final ValueLoader<V> loader;

    public Flag(String key, Object defaultValue, Object serverDefault, ValueLoader loader, Config config) {
        this.instanceLock = new Object();
        this.key = key;
        this.defaultValue = (V) defaultValue;
        this.serverDefault = (V) serverDefault;
        this.loader = loader;
    }

    public final V resolve(V v) {
        synchronized (this.instanceLock) {
        }
        if (v != null) {
            return v;
        }
        // Until Utils.context is set, no loader runs and the default is returned.
        if (Utils.context == null) {
            return this.defaultValue;
        }
        synchronized (refreshLock) {
            // On the main thread no loader runs. A null refreshed value, left when a loader was
            // absent, threw, or returned null, falls back to the default.
            if (MainThreadChecker.isMainThread()) {
                return this.refreshedValue == null ? this.defaultValue : this.refreshedValue;
            }
        }
        try {
            // Refresh the cached values of all registered flags
            for (Flag flag : FlagRegistry.flags) {
                if (MainThreadChecker.isMainThread()) {
                    throw new IllegalStateException("Refreshing flag cache must be done on a worker thread.");
                }
                Object obj = null;
                try {
                    if (flag.loader != null) {
                        obj = flag.loader.load();
                    }
                } catch (IllegalStateException e) {
                }
                synchronized (refreshLock) {
                    flag.refreshedValue = obj;
                }
            }
        } catch (SecurityException e2) {
        }
        if (this.loader == null) {
            return this.defaultValue;
        }
        try {
            return this.loader.load();
        } catch (SecurityException e3) {
            return this.defaultValue;
        } catch (IllegalStateException e4) {
            return this.defaultValue;
        }
    }
}
