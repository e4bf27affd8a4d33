/*
 * Answers questions about the active network from the system ConnectivityManager reached through
 * the app context. Each query asks afresh, so results reflect the moment of the call; isAvailable
 * and isNetworkAvailable give the same answer as isConnected.
 */
package common.lib.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lib.base.core.AppContext;

/** State of the active network, read from the ConnectivityManager of the app context. */
public class NetworkUtil {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service the result is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable() {
        return isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isMobile() {
        NetworkInfo info = activeNetwork();
        // Only a connected cellular network counts; Wi-Fi and other types give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String getNetworkName() {
        NetworkInfo info = activeNetwork();
        // Gives "NONE" when nothing is connected, otherwise a type name such as "WIFI" or
        // "MOBILE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
