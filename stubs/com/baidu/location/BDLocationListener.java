// Stand-in for Baidu's BDLocationListener (location SDK, a device service).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
