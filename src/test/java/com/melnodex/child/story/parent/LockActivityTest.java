package com.melnodex.child.story.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.TimeLimitPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /**
     * Multiplies the first two numbers in the question, e.g. "6 x 7 = ?" gives 42.
     */
    private static int answerOf(VerifyView view) {
        String question = ((TextView) view.findViewById(R.id.tv_ques)).getText().toString();
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(question);
        assertTrue(question, m.find());
        return Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
    }

    /**
     * Every option is expected to show a whole number. Any other text makes parseInt throw.
     */
    private static List<Integer> optionsOf(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<Integer> options = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            options.add(Integer.parseInt(((TextView) adapter.getView(i, null, grid)).getText().toString()));
        }
        return options;
    }

    @Test
    public void onlyTheRightAnswerUnlocksTheLimitWhoseEndLocksTheGameAgain() throws Exception {
        ContentServer server = StandIn.startServer();
        StandIn.startGame();
        App app = App.getInstance();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        VerifyView verify = lock.findViewById(R.id.verifyView);
        GridView grid = verify.findViewById(R.id.gv_options);
        View limits = lock.findViewById(R.id.ll_setting_time);

        int answer = answerOf(verify);
        List<Integer> options = optionsOf(grid);
        assertEquals(8, options.size());
        // Exactly one of the eight options is the right answer.
        assertEquals(1, options.stream().filter(o -> o == answer).count());
        // Clicks a wrong option: position 1 if position 0 holds the answer, otherwise position 0.
        grid.performItemClick(null, options.get(0) == answer ? 1 : 0, 0);
        assertNotEquals("a wrong answer brings a new question", options, optionsOf(grid));
        assertEquals(View.GONE, limits.getVisibility());

        // The wrong click brought a new question, so the answer is worked out again before
        // clicking.
        grid.performItemClick(null, optionsOf(grid).indexOf(answerOf(verify)), 0);
        assertEquals(View.VISIBLE, limits.getVisibility());
        assertEquals(View.GONE, verify.getVisibility());
        RadioGroup group = lock.findViewById(R.id.rg_time_limit);
        // Twenty minutes is preselected. Ten is chosen so the test waits less.
        assertEquals(R.id.rb_twenty_mins, group.getCheckedRadioButtonId());
        group.check(R.id.rb_ten_mins);
        lock.findViewById(R.id.bt_ok).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(AppConstants.TEN_MINS, TimeLimitPrefs.getTimeLimit());

        // Nine of the ten minutes pass with no screen started. The tenth minute opens the rest
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent rest = shadowOf(app).getNextStartedActivity();
        LockActivity locked = Robolectric.buildActivity(LockActivity.class, rest).setup().get();
        assertEquals(app.getString(R.string.have_rest), ((TextView) locked.findViewById(R.id.tv_title)).getText().toString());
        // The rest screen shows the limit chosen before.
        assertEquals(R.id.rb_ten_mins, ((RadioGroup) locked.findViewById(R.id.rg_time_limit)).getCheckedRadioButtonId());
        locked.onBackPressed();
        // Back does not close the rest screen, so the game stays locked.
        assertFalse(locked.isFinishing());
        server.stop();
    }
}
