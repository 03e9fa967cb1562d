/*
 * Location value fixed at construction: country code, administrative area and locality names, with
 * latitude and longitude. Getters only; the values are stored as given, nulls included.
 */
package com.fendedex.model;

public class GeoLocation {
    private final String countryCode;
    private final String adminArea;
    private final String locality;
    private final double latitude;
    private final double longitude;

    public GeoLocation(String countryCode, String adminArea, String locality, double latitude, double longitude) {
        this.countryCode = countryCode;
        this.adminArea = adminArea;
        this.locality = locality;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getLocality() {
        return locality;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
