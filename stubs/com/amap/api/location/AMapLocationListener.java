// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (no location device
// here): receives each fix from AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
