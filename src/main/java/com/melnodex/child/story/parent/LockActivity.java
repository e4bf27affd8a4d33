/*
 * Shows a parent lock screen that must be passed before the play time limit can be changed. A
 * VerifyView asks an arithmetic question, and a correct answer reveals a radio group preselected
 * from the stored limit. OK saves the chosen limit through TimeLimitPrefs, closes the screen and
 * asks the App to schedule the next lock.
 */
package com.melnodex.child.story.parent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.TimeLimitPrefs;

import org.cocos2dx.javascript.App;

public class LockActivity extends Activity implements VerifyView.OptionClickListener{
    private VerifyView verifyView = null;
    private View settingLayout = null;
    private RadioGroup timeRadioGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        verifyView = (VerifyView) findViewById(R.id.verifyView);
        verifyView.setOnOptionClickedListener(this);

        settingLayout = findViewById(R.id.ll_setting_time);

        timeRadioGroup = (RadioGroup) findViewById(R.id.rg_time_limit);

        // The "isAuto" extra switches the title to the rest message, for when the screen opens on
        // its own rather than on request.
        if(getIntent().getBooleanExtra("isAuto",false)){
            verifyView.setTitle(R.string.have_rest);
        }

        // The stored value is an index (0, 1 or 2), not minutes; any other value leaves no button
        // checked.
        switch (TimeLimitPrefs.getTimeLimit()){
            case AppConstants.TEN_MINS:
                timeRadioGroup.check(R.id.rb_ten_mins);
                break;
            case AppConstants.TWENTY_MINS:
                timeRadioGroup.check(R.id.rb_twenty_mins);
                break;
            case AppConstants.THIRTY_MINS:
                timeRadioGroup.check(R.id.rb_thirty_mins);
                break;
        }

        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, nothing matches and the stored limit stays as it was.
                switch (timeRadioGroup.getCheckedRadioButtonId()){
                    case R.id.rb_ten_mins:
                        TimeLimitPrefs.setTimeLimit(AppConstants.TEN_MINS);
                        break;
                    case R.id.rb_twenty_mins:
                        TimeLimitPrefs.setTimeLimit(AppConstants.TWENTY_MINS);
                        break;
                    case R.id.rb_thirty_mins:
                        TimeLimitPrefs.setTimeLimit(AppConstants.THIRTY_MINS);
                        break;
                }
                // The next lock is scheduled after the new limit has been written, so the schedule
                // can read the updated value.
                finish();
                App.getInstance().scheduleLockScreen();
            }
        });

    }

    /**
     * Left empty so the back key cannot dismiss the lock screen; the user must leave through OK.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onOptionResult(boolean success) {
        // A wrong answer changes nothing here; VerifyView swaps in a new question on its own.
        if(success){
            settingLayout.setVisibility(View.VISIBLE);
            verifyView.setVisibility(View.GONE);
        }
    }
}
