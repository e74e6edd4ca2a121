/*
 * Builds one shared instance from the application context and computes the cache, application id
 * and user agent once, in the constructor; the getters then only return those values. init is
 * synchronized on the class, so concurrent first calls still make one instance. getIpAdress is the
 * exception: it walks the network interfaces again on every call, so its answer follows the
 * device's current connections.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fenvitor.player.library.R;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import okhttp3.Cache;

/**
 * What every player API request needs from the device: the HTTP cache (also read by the offline
 * fallback), the user agent, the application id (R.string.cfg_application_id) and the device's IP
 * address.
 */
public class RetrofitUtils {
    private static final String TAG = RetrofitUtils.class.getSimpleName();
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the 10L keeps the product in long arithmetic.
     */
    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private static RetrofitUtils instance;

    private final Cache retrofitCache;
    private final String userAgent;
    private final String appId;

    /**
     * Null until init has run.
     */
    public static RetrofitUtils getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        // A second init keeps the first instance, and the context passed to it is ignored.
        if (instance == null) {
            instance = new RetrofitUtils(context.getApplicationContext());
        }
    }

    private RetrofitUtils(Context context) {
        // The cache lives in a "player_api" folder under the app's cache directory; OkHttp evicts
        // entries once it grows past CACHE_SIZE.
        retrofitCache = new Cache(new File(context.getCacheDir(), "player_api"), CACHE_SIZE);
        appId = context.getString(R.string.cfg_application_id);
        // Stays "" when the package info cannot be read, so the user agent then reads "name/
        // (Linux; ...)".
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        // For example, name "Radio", version "2.1", Android "10" and model "Pixel 3" give
        // "Radio/2.1 (Linux; Android 10; Pixel 3)".
        userAgent = context.getString(R.string.cfg_application_name) + "/" + version
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public Cache getRetrofitCache() {
        return retrofitCache;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The first IPv4 address of an active, non-loopback network interface; "" when there is none.
     */
    public String getIpAdress() {
        try {
            // getNetworkInterfaces returns null when there are no interfaces; Collections.list
            // then throws, and the catch below turns that into "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, and the first match in enumeration order wins,
                    // so with Wi-Fi and mobile data both up the result depends on interface order.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Covers SocketException and any other failure; the method then falls through to "".
            Log.e(TAG, "could not read the network interfaces", e);
        }
        return "";
    }
}
