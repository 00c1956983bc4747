/*
 * Reports whether the device has a usable network and names its kind with a localized string.
 * getInstance returns one shared instance and stores the application context statically for both
 * checks. isOnline asks the connectivity service and caches the network info, and getType reads
 * that cache, so it describes the network seen by the last isOnline call.
 */
package guru.justdev.networkmonitorlooped;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetStatus {

    final String EXCEPTION = "EXCEPTION";

    private static InternetStatus instance = new InternetStatus();

    static Context context;
    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;

    public InternetStatus() {
    }

    /**
     * Each call overwrites the shared static context; using the application context keeps no
     * activity referenced by this static field.
     */
    public static InternetStatus getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        boolean online = false;
        try {
            connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();

            // Online only when an active network exists and is both available and connected; any
            // exception also leaves the result false.
            if (networkInfo == null
                    || !networkInfo.isAvailable()
                    || !networkInfo.isConnected()) {
                online = false;
            } else {
                online = true;
            }
        } catch (Exception e) {
            Log.d(EXCEPTION, e.toString());
        }
        return online;
    }

    public String getType() {
        String typeOfConnection = null;
        // Types other than Wi-Fi, mobile and Ethernet fall through and return null.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                typeOfConnection = context.getString(R.string.wifi);
                break;
            case ConnectivityManager.TYPE_MOBILE:
                typeOfConnection = context.getString(R.string.mobile);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                typeOfConnection = context.getString(R.string.ethernet);
                break;
        }
        return typeOfConnection;
    }

}
