/*
 * Shows a fullscreen settings screen with no title bar. Its rows open three policy pages, the
 * parental lock screen and the feedback screen. Each policy row gets its URL from PrivacyUtils.
 * For the "bbk" channel the URL goes to an external viewer; for any other channel it goes to
 * WebViewActivity with url and title extras. The static map, keyed by package name, supplies the
 * ICP line: the line is hidden when there is no entry, otherwise the number is coloured and
 * tappable. Font scale is pinned to 1.0 before resources are read.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.PrivacyUtils;
import com.melnodex.child.story.parent.LockActivity;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends Activity {
    /**
     * Values need not be unique, since digger and digger2 share one. Because the map is public,
     * static and mutable, any change to it affects every later settings screen.
     */
    public static Map<String, String> map = new HashMap<>();

    static {
        map.put("com.melnodex.games.hospital", "津ICP备2021007261号-2A");
        map.put("com.melnodex.games.festival", "津ICP备2021007261号-5A");
        map.put("com.melnodex.games.ddoutingplay", "津ICP备2021007261号-10A");
        map.put("com.melnodex.games.figurecolor", "津ICP备2021007264号-19A");
        map.put("com.melnodex.games.xxprincess", "津ICP备2021007261号-13A");
        map.put("com.melnodex.games.pirate", "津ICP备2021007261号-6A");
        map.put("com.melnodex.games.sweetshop", "津ICP备2021007261号-11A");
        map.put("com.melnodex.games.seadoctor", "津ICP备2021007260号-8A");
        map.put("com.melnodex.games.seaanimalnew", "津ICP备2021007264号-17A");
        map.put("com.melnodex.games.ddfarm", "津ICP备2021007261号-7A");
        map.put("com.melnodex.games.ddhelp", "津ICP备2021007261号-8A");
        map.put("com.melnodex.games.decorate", "津ICP备2021007264号-7A");
        map.put("com.melnodex.games.puzzingzoo", "津ICP备2021007264号-9A");
        map.put("com.melnodex.games.digger", "津ICP备2021007264号-4A");
        map.put("com.melnodex.games.digger2", "津ICP备2021007264号-4A");
        map.put("com.melnodex.games.carbrand", "津ICP备2021007264号-10A");
        map.put("com.melnodex.games.police", "津ICP备2021007261号-14A");
        map.put("com.melnodex.games.ddtooth", "津ICP备2021007261号-15A");
        map.put("com.melnodex.bblearn", "津ICP备2021007264号-18A");
        map.put("com.melnodex.games.ddcolor", "津ICP备2021007264号-8A");
        map.put("com.melnodex.games.market", "津ICP备2021007261号-3A");
        map.put("com.melnodex.games.ddfood", "津ICP备2021007261号-4A");
        map.put("com.melnodex.games.candyroom", "津ICP备2021007264号-6A");
        map.put("com.melnodex.games.starfood", "津ICP备2021007261号-12A");
        map.put("com.melnodex.games.dragon", "津ICP备2021007264号-5A");
        map.put("com.melnodex.games.ddpark", "津ICP备2021007261号-9A");
        map.put("com.melnodex.games.ddtown", "津ICP备2021007264号-14A");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The null check comes after super, so a null context still reaches the base class and
        // only the font override is skipped.
        if (newBase == null) {
            return;
        }
        // 修改文字大小不跟随系统设置
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        // applyOverrideConfiguration has to run here, before any resources are used. Called after
        // that point, the platform throws.
        applyOverrideConfiguration(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Short-edges cutout mode exists only from API 28, which is why the version check is
        // needed. It lets the fullscreen window extend into the display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        ((ImageView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.setting);
		findViewById(R.id.menu_private_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = PrivacyUtils.getProtectUrl(SettingActivity.this);
				// "bbk".equals is false for a null channel name, so a null name takes the
				// WebViewActivity path. For "bbk", the URL opens in whatever app handles
				// ACTION_VIEW, in a new, cleared task.
				if("bbk".equals(App.getInstance().getChannelName())){
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					// The title extra is the row's own label, so the web page shows the matching
					// heading.
					Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", getString(R.string.menu_private_policy));
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.menu_user_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = PrivacyUtils.getUserPrivacyUrl(SettingActivity.this);
				// Uses the same channel split as the privacy row, with the user-policy URL and
				// title.
				if("bbk".equals(App.getInstance().getChannelName())){
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", getString(R.string.user_policy));
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.menu_children_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = PrivacyUtils.getChildProtectUrl(SettingActivity.this);
				// Uses the same channel split again, with the child-protection URL and title.
				if("bbk".equals(App.getInstance().getChannelName())){
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", getString(R.string.children_policy));
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.menu_parent_control).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, LockActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.menu_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});

		TextView tv_icp = findViewById(R.id.tv_icp);
		// A package with no entry gives null, and TextUtils.isEmpty treats null like an empty
		// string, so the line is hidden.
		String icp = map.get(getPackageName());
		if(!TextUtils.isEmpty(icp)) {
			String icp1 = String.format(getString(R.string.app_icp), icp);
			SpannableString spannableString = new SpannableString(icp1);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.book_tab_selected));
			// start is the first occurrence of icp in the formatted text, so app_icp must embed
			// its argument unchanged. For example, a 20-character icp found at index 4 gives spans
			// over 4 to 24.
			int start = icp1.indexOf(icp);
			int end = start + icp.length();
			// With INCLUSIVE_EXCLUSIVE, text inserted at start would pick up the span and text
			// inserted at end would not. Both spans cover the same range.
			spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					// Tapping the coloured number opens the public filing site in an external
					// viewer, launched in a new, cleared task.
					Uri uri = Uri.parse("https://beian.miit.gov.cn/");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			};
			spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_icp.setText(spannableString);
			// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so
			// the number would not respond.
			tv_icp.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// GONE rather than INVISIBLE, so the empty line takes up no space in the layout.
			tv_icp.setVisibility(View.GONE);
		}
    }
}
