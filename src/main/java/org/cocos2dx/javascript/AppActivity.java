/*
 * A Cocos2d-x activity that records itself in a static field, asks for privacy consent in a dialog
 * that cannot be cancelled when PrefsHelper has no record of consent, and lets callers show or
 * clear a banner at given coordinates. Agreeing stores consent in PrefsHelper and in PrivacyCache
 * and then calls App's initUmeng; declining finishes the activity. When consent is already stored,
 * onCreate shows no dialog and calls nothing further here.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.child.story.R;
import com.melnodex.video.settings.PrefsHelper;
import com.melnodex.video.ui.view.AdContainerView;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：首次启动先征得隐私政策同意，同意后才初始化 SDK
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set to the newest instance on each onCreate and not cleared by this class.
     */
    public static AppActivity Instance;

    private AdContainerView mBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        if (!PrefsHelper.isPrivacyPolicyAdmitted()) {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is stored in both places before initUmeng runs.
                        PrefsHelper.admitPrivacyPolicy();
                        PrivacyCache.setPrivacyAgreed(true);
                        App.getInstance().initUmeng();
                    }
                })
                .setNegativeButton(R.string.privacy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing has been stored at this point, so the dialog shows again at the
                        // next launch.
                        finish();
                    }
                })
                .show();
    }

    /** 在 (x, y) 处显示或清除横幅广告 */
    public void showBanner(final boolean show, final int x, final int y) {
        // showBanner may be called off the UI thread, so all view work is posted to it, because
        // Android views may only be changed on the thread that created them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is created and added on first use, then reused, so later calls only
                // move it and load or clear its ad.
                if (mBannerView == null) {
                    mBannerView = new AdContainerView(AppActivity.this);
                    addContentView(mBannerView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // setX and setY place the banner's left and top edges at these pixel positions
                // within its parent.
                mBannerView.setX(x);
                mBannerView.setY(y);
                if (show) {
                    mBannerView.tryLoadAd();
                } else {
                    mBannerView.clearAd();
                }
            }
        });
    }
}
