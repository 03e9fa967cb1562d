/*
 * Resolves the device's location to an Address and reports it through a LocationCallback.
 * getLocation first asks for coarse and fine location permission through PermissionUtil. Once
 * permission is granted it uses the last known GPS fix, or requests a fresh one when GPS is
 * enabled, and then reverse geocodes that fix. The failure paths call onLocationFail instead: no
 * location service, GPS off, permission denied, no address found, a geocoder I/O error or GPS
 * turned off while waiting.
 */
package link.enjoy.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    private static final String TAG = "LocationUtil";
    /**
     * Holds the permission listener while a request is pending; both outcomes set it back to null,
     * and a later getLocation call replaces it.
     */
    static PermissionListener listener;


    public static void getLocation(final Context context, final LocationCallback locationCallback) {
        listener = new PermissionListener() {
            Handler handler;

            @SuppressLint("MissingPermission")
            @Override
            public void onPermissionGranted(String[] permissions) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    locationCallback.onLocationFail();
                } else {
                    // Only the GPS provider is used; a last known network fix is not consulted.
                    Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastKnownLocation != null) {
                        getLocationInfo(context, lastKnownLocation, locationCallback);
                    } else {
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            // When this thread had no looper, requestLocation blocks here until
                            // the first fix or a provider-disabled callback quits the loop, so the
                            // field below is cleared only after that.
                            requestLocation(context, locationCallback);
                        } else {
                            locationCallback.onLocationFail();
                        }
                    }
                }
                listener = null;
            }

            @Override
            public void onPermissionDenied(String data[]) {
                locationCallback.onLocationFail();
                listener = null;
            }


        };
        PermissionUtil.requestPermission(context, listener,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void getLocationInfo(Context context, Location location, LocationCallback callback) {
        // Locale.US asks the geocoder for address names in US English regardless of the device
        // locale.
        Geocoder geocoder = new Geocoder(context, Locale.US);
        try {
            // Asks for at most one result; a null or empty list is reported as a failure.
            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addressList == null || addressList.size() < 1) {
                callback.onLocationFail();
                return;
            }
            Address address = addressList.get(0);
            String countryName = address.getCountryName();
            String locality = address.getLocality();
            callback.onLocationSuccess(address);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onLocationFail();
        }
    }

    @SuppressLint("MissingPermission")
    private static void requestLocation(final Context context, final LocationCallback locationCallback) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // requestLocationUpdates needs a Looper on the calling thread, so one is prepared if
        // absent; the listener quits that one once it is done.
        final boolean prepared = Looper.myLooper() == null;
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                getLocationInfo(context, location, locationCallback);
                // Removes the listener after the first fix, so only one address is reported per
                // request, and ends the loop that requestLocation runs.
                locationManager.removeUpdates(this);
                if (prepared) {
                    Looper.myLooper().quit();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                locationCallback.onLocationFail();
                locationManager.removeUpdates(this);
                if (prepared) {
                    Looper.myLooper().quit();
                }
            }
        };

        if (prepared) {
            Looper.prepare();
        }
        // Minimum time 0 and distance 0 ask for updates as often as the provider gives them; only
        // the first is used. If no fix arrives and GPS stays enabled, neither callback method is
        // called.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        // Runs the message loop prepared here so the listener callbacks get delivered; the call
        // returns once the listener quits it. A thread that has its own loop delivers them there.
        if (prepared) {
            Looper.loop();
        }
    }


    /**
     * Receives the result of getLocation: the first address found for the fix, or a failure with
     * no detail.
     */
    public interface LocationCallback {
        void onLocationSuccess(Address location);

        void onLocationFail();
    }
}
