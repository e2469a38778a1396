// Stand-in for Baidu's BaiduMap (map SDK, a renderer): keeps the location data and map status it is
// given and has its MapView redraw them.
package com.baidu.mapapi.map;

public class BaiduMap {

    private final MapView view;
    boolean myLocationEnabled;
    MyLocationData locationData;
    MapStatusUpdate status;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update;
        view.invalidate();
    }
}
