/*
 * Forwards change notifications for one watched identifier to an IdentifierClient, passing along
 * the identifier type and key given at construction.
 */
package app.identifier.client;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierChangeObserver extends ContentObserver {
    private static final String LOG_TAG = "VMS_IDLG_SDK_Observer";
    private IdentifierClient mClient;
    private int mIdType;
    private String mKey;

    public IdentifierChangeObserver(IdentifierClient client, int type, String key) {
        // With a null Handler, onChange runs on whichever thread delivers the notification.
        super(null);
        this.mClient = client;
        this.mIdType = type;
        this.mKey = key;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (this.mClient != null) {
            this.mClient.onIdentifierChanged(this.mIdType, this.mKey);
        } else {
            Log.e(LOG_TAG, "mIdentifierIdClient is null");
        }
    }
}
