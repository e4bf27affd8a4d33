/*
 * Shows a feedback form and sends its text as a log entry. Submitting checks connectivity and a
 * non-empty message, builds a JSON record with app, version, network, device and contact fields,
 * and hands it to sendFeedbackLog, which posts it on a new thread. Success is shown right away
 * without waiting for the server, and the screen closes 100 ms later.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.GameAdType;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.core.net.PostRequest;

import lib.common.core.text.StringUtils;
import common.lib.base.log.Logger;
import common.lib.base.net.NetworkUtil;
import common.lib.base.util.ToastUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    public static final String TAG = "FeedbackActivity";
    public static String FEEDBACK_URL = "https://log.sample-host.example/logs/log.php?";
    private EditText mSuggestionEdit;
    private EditText mContactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 全屏并保持屏幕常亮
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // Must be called before setContentView, so it follows the window flags but comes ahead of
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        TextView feedBackSubmit = (TextView) findViewById(R.id.feedback_submit);
        mSuggestionEdit = (EditText) findViewById(R.id.feedback_suggestion_edit);
        mContactEdit = (EditText) findViewById(R.id.feedback_connect_edit);
        ImageView feedBackBack = (ImageView) findViewById(R.id.feedback_back);
        feedBackSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
        feedBackBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void submitFeedback() {
        // 首先检测网络是否可用
        if (!NetworkUtil.isAvailable()) {
            showToast(getString(R.string.network_err));
            return;
        }

        // 检测反馈内容是否为空
        String suggestion = mSuggestionEdit.getText().toString();
        if (StringUtils.isEmpty(suggestion)) {
            showToast(getString(R.string.input_feedback));
            return;
        }

        // 联系方式可以为空
        String connectStr = mContactEdit.getText().toString();

        JSONObject msgObj = new JSONObject();

        GameAdType.parse(DuoVideoLib.PACKAGE_NAME).getFeedbackId();
        try {
            msgObj.put("AppId", 305);
            msgObj.put("SVer", DuoVideoLib.VERSION_NAME);
            msgObj.put("Ver", 2300);
            msgObj.put("OSVer", DuoVideoLib.SYSTEM_NAME);
            msgObj.put("Network", NetworkUtil.getNetworkName());
            msgObj.put("Device", "");
            msgObj.put("YYS", "");
            msgObj.put("Brand", "");
            msgObj.put("Msg", suggestion);
            msgObj.put("Contact", connectStr);
            msgObj.put("Uid", DuoVideoLib.DEVICE_ID);
            // This second put replaces the empty Device value written above with the device model.
            msgObj.put("Device", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.print(TAG, msgObj.toString());
        // The request runs asynchronously; the toast below reports success whatever the request
        // later returns.
        sendFeedbackLog("fb", msgObj.toString(), 305);
        showToast(getString(R.string.feedback_success));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedbackActivity.this.finish();
            }
        }, 100);
    }

    private void showToast(String text) {
        ToastUtil.show(text);
    }

    /**
     * Builds one query string, appends it to FEEDBACK_URL and also sends it as the POST body. Only
     * data is URL-encoded; appId, version, uid and act go in raw, so they must not contain & or =.
     * Example: act fb and appId 305 give appid=305&pl=ar&sex=&ver=...&uid=...&act=fb&data=
     * followed by the encoded JSON. Each call starts its own thread, and any exception is printed
     * and dropped.
     */
    public static void sendFeedbackLog(final String act, final String data, final int appId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("appid=" + appId);
                    builder.append("&pl=ar");
                    builder.append("&sex=");
                    builder.append("&ver=" + DuoVideoLib.VERSION_NAME);
                    builder.append("&uid=" + DuoVideoLib.DEVICE_ID);
                    builder.append("&act=" + act);
                    builder.append("&data=" + URLEncoder.encode(data, "UTF-8"));
                    String url = FEEDBACK_URL + builder.toString();
                    Log.i(TAG, "run: " + url);
                    Logger.write(TAG, url);
                    Log.i(TAG, "run: " + new PostRequest().post(url, builder.toString().getBytes()).asString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }
}
