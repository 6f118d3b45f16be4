/*
 * Holds one user property write and replays it on the owner's proxy when execute runs.
 */
package unnamed;

import android.os.RemoteException;

// Task that sets a user property through the owner's proxy.
public final class SetUserPropertyTask
        extends AppMeasurement.Task {

    public final String name;

    public final String origin;

    public final Object value;

    public final boolean fromSystem;

    public final AppMeasurement owner;

    // Initializes set user property parameters.
    public SetUserPropertyTask(final AppMeasurement owner, final String name, final String origin, final Object value, final boolean fromSystem) {

        // Task is an inner class of AppMeasurement, so its constructor needs the owner as
        // enclosing instance.
        owner.super(true);

        this.owner = owner;

        this.name = name;
        this.origin = origin;
        this.value = value;
        this.fromSystem = fromSystem;
    }

    @Override
    public final void execute()
            throws RemoteException {

        // Sends the value inside an ObjectWrapper, with the timestamp kept by Task.
        this.owner.proxy.setUserProperty(this.name, this.origin, new ObjectWrapper<>(this.value), this.fromSystem, super.timestamp);
    }
}
