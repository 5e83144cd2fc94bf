// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK (no location device here):
// one fix as made by the stand-in AMapLocationClient (see there for where its values come from).
package com.amap.api.location;

/**
 * Unlike the AMap SDK class, which extends android.location.Location and has setters, this one
 * extends nothing; the package's client stub sets its fields directly.
 */
public class AMapLocation {
    int errorCode;
    String errorInfo;
    int locationType;
    double latitude;
    double longitude;
    float accuracy;
    String address;
    String country;
    String province;
    String city;
    String district;
    String street;
    String streetNum;
    String cityCode;
    String adCode;
    String aoiName;
    long time;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAoiName() {
        return aoiName;
    }

    public long getTime() {
        return time;
    }
}
