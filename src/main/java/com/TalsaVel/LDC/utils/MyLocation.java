/*
 * Wraps one AMap location client in static state. initLocation creates the client and attaches the
 * listener, and it must run before start or stop, which use that client. start requests one
 * high-accuracy fix. The listener copies coordinates, city and province into static fields, saves
 * the coordinates through MyApplication.editor, notifies callBack and stops the client. On the
 * first successful fix seen while a user is logged in, submitLL posts the coordinates to the
 * server.
 */
package com.TalsaVel.LDC.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

public class MyLocation {
    public static double lon;
    public static double lat;
    /**
     * Process-wide flag: once it is cleared after the first upload, nothing in this class sets it
     * back, so later fixes are not uploaded.
     */
    public static Boolean isFirst = true;
    /**
     * Set by the caller before start; it receives either the city or a failure, and it may be
     * null.
     */
    public static LocationCallBack callBack;
    public static AMapLocationClient mLocationClient = null;
    public static String province;
    public static String address;

    /**
     * 初始化定位
     *
     */
    public static void initLocation(Context context) {
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(mAMapLocationListener);
    }

    /**
     * 启动定位
     *
     */
    public static void start() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // 使用高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 单次定位
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setInterval(1000);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(false);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
        Log.d("MyLocation", "开始");

    }

    /**
     * 停止定位
     *
     */
    public static void stop() {
        Log.d("MyLocation", "停止定位");
        mLocationClient.stopLocation();
    }

    static AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 marks a usable fix; any other code logs the code and message and
                // reports onFail.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    lat = amapLocation.getLatitude();//获取纬度
                    lon = amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    amapLocation.getAddress();
                    amapLocation.getCountry();
                    address = amapLocation.getCity();
                    if (callBack != null) {
                        // A fix with an empty city still counts as a failure for the callback,
                        // although the coordinates are saved below.
                        if (!TextUtils.isEmpty(address)) {
                            callBack.setAddress(address);
                        } else if (callBack != null) {
                            callBack.onFail();
                        }
                    }
                    // Coordinates are stored as decimal strings under "lon" and "lat", and commit
                    // writes them synchronously.
                    MyApplication.editor.putString("lon", "" + amapLocation.getLongitude());
                    MyApplication.editor.putString("lat", "" + amapLocation.getLatitude());
                    MyApplication.editor.commit();
                    province = amapLocation.getProvince();
                    amapLocation.getCity();
                    amapLocation.getDistrict();
                    amapLocation.getStreet();
                    amapLocation.getStreetNum();
                    amapLocation.getCityCode();
                    amapLocation.getAdCode();
                    amapLocation.getAoiName();

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

                    Date date = new Date(amapLocation.getTime());
                    df.format(date);

                    Log.d("123", amapLocation.getLatitude() + "+++" + amapLocation.getLongitude());
                    Log.d("123", amapLocation.getProvince() + "+++" + amapLocation.getCity());
                    //提交经纬度信息
                    if (isFirst && UserInfoModel.getUserData() != null) {
                        isFirst = false;
                        submitLL();
                    }

                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    if (callBack != null) {
                        callBack.onFail();
                    }
                }
                //停止定位
                stop();
            } else {
                if (callBack != null) {
                    callBack.onFail();
                }

            }
        }
    };

    /**
     * 提交经纬度
     *
     */
    private static void submitLL() {
        String url = "/user/location/save";
        FormBody.Builder builder = new FormBody.Builder();
        // The form carries the user's id and token together with the static lon and lat just
        // written by the listener, so submitLL must run after they are set.
        builder.add("userId", UserInfoModel.getUserData().userId);
        builder.add("token", UserInfoModel.getUserData().token);
        builder.add("lng", "" + lon);
        builder.add("lat", "" + lat);
        // The response is only logged; no failure handler is supplied here.
        OkHttpUtils.post(MyApplication.context, new Handler(), url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String result) {
                Log.d("MyLocation", result);
            }
        });
    }
}
