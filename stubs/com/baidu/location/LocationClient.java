// Stand-in for Baidu's location SDK (com.baidu.location), a device service. After start() it
// reports the device's last known location from Android's LocationManager (GPS, then network) as a
// BDLocation to the listeners on the main thread, once. With no known location it reports
// TypeCriteriaException with Baidu's invalid coordinates (Double.MIN_VALUE). Coordinates are the
// device's own; the address stays empty (the app asks the geocoder).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    // The options don't change what the stand-in reports: one last known fix.
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final BDLocation bd = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        int[] types = {BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation};
        for (int i = 0; i < providers.length && bd.locType == BDLocation.TypeCriteriaException; i++) {
            try {
                Location location = manager.getLastKnownLocation(providers[i]);
                if (location != null) {
                    bd.latitude = location.getLatitude();
                    bd.longitude = location.getLongitude();
                    bd.radius = location.getAccuracy();
                    bd.locType = types[i];
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next one
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(bd);
            }
        });
    }
}
