/*
 * Lets fragment subclasses show or hide the soft keyboard for a view by posting messages to a
 * private handler. A show request resets the retry state, then the handler retries every 50 ms
 * until the input method accepts or 3 seconds pass, and then requests focus on the view once. The
 * handler uses the InputMethodManager fetched in onCreate, so requests must come after onCreate.
 */
package com.melnodex.video.ui.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public final static int SOFT_INPUT_SHOW = 0;
    public final static int SOFT_INPUT_HIDDEN = 1;

    public String tag;
    protected InputMethodManager inputMethodManager;
    protected Bundle extras = new Bundle();

    public String hint = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, which holds while the fragment is attached.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only a show request resets the retry counter and focus guard; a hide request leaves both as
     * they are.
     */
    protected void sendSoftInputMessage(int type, View view) {
        if (type == SOFT_INPUT_SHOW) {
            softInputWaitTime = 0;
            focusRequested = false;
        }
        Message m = handler.obtainMessage(type);
        m.obj = view;
        handler.sendMessage(m);
    }

    private int softInputWaitTime = 0;
    private boolean focusRequested = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View v = (View) msg.obj;
            if (msg.what == SOFT_INPUT_SHOW) {
                boolean result = inputMethodManager.showSoftInput(v, 0);
                // Retries happen at waits 0, 50, … 2950, so there are at most 60 re-posts. At 3000
                // a failure falls through to the focus branch.
                if (!result && softInputWaitTime < 3000) {// 未弹出时每50ms重试，最多3秒
                    softInputWaitTime += 50;
                    // Message.obtain(msg) copies what and obj, so the retry targets the same view.
                    Message m = Message.obtain(msg);
                    handler.sendMessageDelayed(m, 50);
                } else if (!focusRequested) {// 防止命令重发
                    softInputWaitTime = 0;
                    v.requestFocus();
                    focusRequested = true;
                }
            } else if (msg.what == SOFT_INPUT_HIDDEN) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    /**
     * By default this reports false for every key.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
