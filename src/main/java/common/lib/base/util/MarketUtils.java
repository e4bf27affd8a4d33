package common.lib.base.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import lib.base.core.AppContext;

/** Opens an app's page in the market app. */
public class MarketUtils {
    /** Opens the page; a device with no market app does nothing. */
    public static void openMarket(String packageName) {
        try {
            openDetail(packageName);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Opens the page; throws ActivityNotFoundException when no market app can. */
    public static void openDetail(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.get().startActivity(intent);
    }
}
