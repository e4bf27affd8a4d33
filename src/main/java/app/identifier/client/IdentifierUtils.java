/*
 * Static wrappers that fetch the IdentifierClient for the given context on every call and return
 * its answer unchanged, so callers need no client reference of their own.
 */
package app.identifier.client;

import android.content.Context;

public class IdentifierUtils {
    public static boolean isSupported(Context context) {
        return IdentifierClient.getInstance(context).isSupported();
    }

    public static String getVaid(Context context) {
        return IdentifierClient.getInstance(context).getVaid();
    }

    public static String getDeviceId(Context context) {
        return IdentifierClient.getInstance(context).getDeviceId();
    }

    /**
     * The caller supplies the package name, which goes straight to the client without checks.
     */
    public static String getDeviceIdForPackage(Context context, String callingPackage) {
        return IdentifierClient.getInstance(context).getDeviceIdForPackage(callingPackage);
    }

    public static String getVaidForPackage(Context context, String callingPackage) {
        return IdentifierClient.getInstance(context).getVaidForPackage(callingPackage);
    }
}
