/* Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk): what the app lets the SDK read from the device. */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public abstract boolean isCanUseLocation();

    public abstract String getDevImei();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean alist();

    public abstract String getDevOaid();
}
