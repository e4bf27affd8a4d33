package lib.base.channel;

import android.content.Context;

import java.util.List;

/** Names the channel by the store that installed the app, when the package list knows it. */
public class ChannelHelper {
    private static final ChannelHelper INSTANCE = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return INSTANCE;
    }

    public String getChannel(Context context, List<String> knownInstallers) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && knownInstallers != null && knownInstallers.contains(installer) ? installer : "";
    }
}
