// Stand-in for the AMap location SDK's AMapLocation: a device position with the province, city,
// district, address and POI name of the nearest place in the stand-in place table.
package com.amap.api.location;

public class AMapLocation {
    private final double latitude, longitude;
    private final String province, city, district, address, poiName;

    AMapLocation(double latitude, double longitude, String province, String city, String district,
                 String address, String poiName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.poiName = poiName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    /** 0 for a real fix; the stand-in's client reports only real fixes (none when it has no position). */
    public int getErrorCode() {
        return 0;
    }
}
