/*
 * Caches device and app facts in static fields. init reads the device id, the version code and
 * version name, and a last known location, and the getters later return them. init must run first:
 * until then getDeviceId, getAppVersion and getAppVersionStr return null and getLocation returns
 * an empty string. Location comes from getMyLocation, which prefers an enabled GPS provider, then
 * network, and falls back to the most accurate last fix from any enabled provider.
 */
package com.bc.lmsp.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.List;

public class PhoneService {

    private static String deviceId;
    private static String appVersion;
    private static String appVersionStr;
    private static Location location;

    public static void init(Activity mActivity) {
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the id is set to an empty string. With the permission, a null
        // device id falls back to the ANDROID_ID setting.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            deviceId = "";
        } else {
            deviceId = telephonyManager.getDeviceId();
            if(deviceId == null){
                deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        try {
            // appVersion holds the numeric versionCode and appVersionStr holds the versionName. If
            // the package lookup fails, both stay as they were.
            appVersion = String.valueOf(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode);
            appVersionStr = String.valueOf(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        location = getMyLocation(mActivity);
    }

    public static Location getMyLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so a disabled GPS is skipped in favour
        // of network. With neither enabled, the method returns null before any permission check.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return null;
        }
        // Either fine or coarse location permission is enough; null is returned only when both are
        // missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location == null) {
            location = getLastKnownLocation(locationManager);
        }
        return location;
    }

    private static Location getLastKnownLocation(LocationManager locationManager) {
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) continue;
            if (bestLocation == null) {
                bestLocation = location;
            } else {
                // A smaller getAccuracy means a tighter radius in meters, so a 20 m fix replaces a
                // 150 m one. Providers with no last location were skipped above.
                if (location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getBrand() {
        return Build.BRAND + ' ' + Build.MODEL;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppVersionStr() {
        return appVersionStr;
    }

    public static String getSysVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getLocation() {
        if (location == null) return "";
        // Longitude comes before latitude, joined by a comma with no space.
        return location.getLongitude() + "," + location.getLatitude();
    }
}
