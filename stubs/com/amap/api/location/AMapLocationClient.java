// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK (no location device
// here). startLocation() reports, on the main looper (posted), a successful fix (errorCode 0, type 1 =
// GPS) whose values come from Java system properties, with these defaults:
//   ldc.location.lat       39.9219        ldc.location.lon       116.4435
//   ldc.location.province  北京市          ldc.location.city      北京市
//   ldc.location.district  朝阳区          ldc.location.address   北京市朝阳区
// Country is "中国"; street, street number, city code, ad code and AOI name are empty. With
// setOnceLocation(true) one fix is reported; otherwise one every interval until stopLocation().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(fix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private static AMapLocation fix() {
        AMapLocation location = new AMapLocation();
        location.errorCode = 0;
        location.errorInfo = "success";
        location.locationType = 1;
        location.latitude = Double.parseDouble(System.getProperty("ldc.location.lat", "39.9219"));
        location.longitude = Double.parseDouble(System.getProperty("ldc.location.lon", "116.4435"));
        location.accuracy = 10f;
        location.address = System.getProperty("ldc.location.address", "北京市朝阳区");
        location.country = "中国";
        location.province = System.getProperty("ldc.location.province", "北京市");
        location.city = System.getProperty("ldc.location.city", "北京市");
        location.district = System.getProperty("ldc.location.district", "朝阳区");
        location.street = "";
        location.streetNum = "";
        location.cityCode = "";
        location.adCode = "";
        location.aoiName = "";
        location.time = System.currentTimeMillis();
        return location;
    }
}
