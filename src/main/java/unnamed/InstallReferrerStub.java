package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InstallReferrerStub
        extends BinderStub
        implements InstallReferrerService {

    // Casts an IBinder object into an InstallReferrerService interface, generating a proxy if needed.
    public static InstallReferrerService asInterface(final IBinder b) {

        // A binder from this process returns its local object here. Any other binder gets wrapped
        // in a proxy.
        final IInterface iinterface = b.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");

        if (iinterface instanceof InstallReferrerService) {

            return (InstallReferrerService) iinterface;
        }

        return new InstallReferrerServiceProxy(b);
    }

    // Initializes a new stub.
    protected InstallReferrerStub() {
        super(null);
    }
}
