package com.melnodex.child.story.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.javascript.App;

/**
 * Stores and reads the play time limit index in the shared-preferences file named by
 * AppConstants.CONFIG, opened with MODE_MULTI_PROCESS.
 */
public class TimeLimitPrefs {


    public static SharedPreferences.Editor getEditor(){
        return getPrefs().edit();
    }

    public static SharedPreferences getPrefs(){
        return App.getInstance().getSharedPreferences(AppConstants.CONFIG, Context.MODE_MULTI_PROCESS);
    }

    public static void setTimeLimit(int timeLimit){
         // apply() writes to disk asynchronously, but a later getTimeLimit in the same process
         // already sees the new value.
         getEditor().putInt(AppConstants.TIME_LIMIT_KEY,timeLimit).apply();
    }

    public static int getTimeLimit(){
        // When nothing has been stored, the default is TWENTY_MINS (index 1), so LockActivity
        // preselects the twenty-minute option.
        return getPrefs().getInt(AppConstants.TIME_LIMIT_KEY,AppConstants.TWENTY_MINS);

    }



}
