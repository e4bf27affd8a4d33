package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.parent.LockActivity;
import com.melnodex.child.story.util.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachRowOpensItsPageAndTheIcpNumberOfThisPackageIsShown() {
        App app = App.getInstance();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) setting.findViewById(R.id.title)).getText().toString());

        String pkg = app.getPackageName();
        // Order matters: the first three rows line up with urls and titles. The last two are
        // checked only for the screen they open.
        int[] rows = {R.id.menu_private_policy, R.id.menu_user_policy, R.id.menu_children_policy, R.id.menu_parent_control, R.id.menu_report};
        // Each policy page URL ends with this package name.
        String[] urls = {PrivacyUtils.YOU_LIANG_URL + pkg, PrivacyUtils.USER_YOU_LIANG_URL + pkg, PrivacyUtils.CHILD_PROTECT_URL + pkg};
        String[] titles = {"隐私政策", "用户协议", "儿童隐私保护指引"};
        Class<?>[] screens = {WebViewActivity.class, WebViewActivity.class, WebViewActivity.class, LockActivity.class, FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            // Each call takes the next started intent, so every click is checked against the
            // screen it opened.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (i < urls.length) {
                assertEquals(urls[i], opened.getStringExtra("url"));
                assertEquals(titles[i], opened.getStringExtra("title"));
            }
        }

        assertEquals("备案号：津ICP备2021007264号-6A", ((TextView) setting.findViewById(R.id.tv_icp)).getText().toString());
    }
}
