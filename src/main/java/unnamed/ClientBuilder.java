/*
 * Client factory whose buildClient never returns a client.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientBuilder extends ServiceApi.ClientFactory
{
    @Override
    public final ServiceApi.ApiClient buildClient(Context context, Looper looper, ClientConfig clientSettings, Object options,
                               ApiConnection.ConnectedListener connectionCallbacks, ApiConnection.FailedListener connectionFailedListener)
    {
        // Every call ends here, so any attempt to build a client through this factory fails with
        // NoSuchMethodError.
        throw new NoSuchMethodError();
    }
}
