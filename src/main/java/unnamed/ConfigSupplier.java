/*
 * Supplies Settings through one shared instance: the constructor wraps a ClockSource in a
 * MemoizingSupplier and then in Closeables.memoize, and get delegates to that result.
 */
package unnamed;

public final class ConfigSupplier
implements Supplier {
    public static ConfigSupplier instance = new ConfigSupplier();
    public final Supplier<Settings> supplier;

    public ConfigSupplier() {
        ClockSource clockSource = new ClockSource();
        MemoizingSupplier memoizingSupplier = new MemoizingSupplier<>(clockSource);
        this.supplier = Closeables.memoize(memoizingSupplier);
    }

    @Override
    public final Object get() {
        return this.supplier.get();
    }
}
