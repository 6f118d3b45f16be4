/*
 * Task that, when executed, begins ad unit exposure on the owner's service for the stored id.
 */
package unnamed;

import android.os.RemoteException;

/** Begins ad unit exposure for the given ad unit id. */
public final class AdUnitExposureCallback extends MeasurementClient.Task {

  public final MeasurementClient owner;
  public final String adUnitId;

  public AdUnitExposureCallback(MeasurementClient owner, String adUnitId) {
    owner.super(true);
    this.owner = owner;
    this.adUnitId = adUnitId;
  }

  @Override
  public final void execute() throws RemoteException {
    // Passes the timestamp held by the Task superclass, not the current time.
    owner.service.beginAdUnitExposure(adUnitId, super.timestamp);
  }
}
