/*
 * Exposes one boolean flag through FlagValue; isEnabled reads its current value from the shared
 * static factory on every call.
 */
package unnamed;

public final class AppLaunchOrderingFlag
implements FlagValue {
    public static final FlagFactory<Boolean> flag = FlagFactory.booleanFlag(new FlagSource(UriBuilder.forPackage("com.google.android.gms.measurement")), "measurement.app_launch.event_ordering_fix", true);

    @Override
    public final boolean isEnabled() {
        return flag.get();
    }
}
