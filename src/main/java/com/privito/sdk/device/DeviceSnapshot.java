/*
 * Mutable holder that collectDeviceSnapshot fills with the per-call device state: location,
 * connection type, orientation and mobile carrier.
 */
package com.privito.sdk.device;

import com.privito.sdk.device.DeviceInfo.ConnectionType;
import com.privito.sdk.device.DeviceInfo.Orientation;
import com.privito.sdk.network.GeoPoint;
import com.privito.sdk.network.MccMnc;

public class DeviceSnapshot {

    private GeoPoint location;
    /**
     * These defaults hold only until a setter runs; location and carrier start as null.
     */
    private ConnectionType connectionType = ConnectionType.UNKNOWN;
    private Orientation orientation = Orientation.PORTRAIT;
    /**
     * Stays null when no operator is registered or when its code was rejected.
     */
    private MccMnc carrier;

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public MccMnc getCarrier() {
        return carrier;
    }

    public void setCarrier(MccMnc carrier) {
        this.carrier = carrier;
    }
}
