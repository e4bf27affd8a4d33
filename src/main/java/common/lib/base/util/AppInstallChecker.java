/*
 * Checks whether a package is installed, starts it, or opens its market page.
 */
package common.lib.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import lib.base.core.AppContext;

public class AppInstallChecker {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; flags 0 ask for
            // no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(String packageName) {
        // Uses the app context from AppContext.
        return isInstalled(AppContext.get(), packageName);
    }

    /** Starts the app's launcher activity, if it has one. */
    public static void launch(String packageName) {
        Context context = AppContext.get();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed because the start comes from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openMarket(String packageName) {
        // Delegates to MarketUtils, which does nothing on a device without a market app.
        MarketUtils.openMarket(packageName);
    }
}
