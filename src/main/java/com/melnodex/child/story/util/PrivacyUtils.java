/*
 * Builds the privacy-policy, user-agreement and child-protection page addresses for this app. Each
 * address is a fixed prefix with the app's package name appended as the pkg query value. The
 * policy and user pages use the second group of prefixes when the package name equals an entry of
 * TONG_LE_ARR, and the first group otherwise.
 */
package com.melnodex.child.story.util;

import android.content.Context;

public class PrivacyUtils {
    public static final String EMPTY = "";

    /**
     * Treats null and the zero-length string alike; whitespace counts as non-empty.
     */
    public static boolean isEmpty(String str){
        return str == null || EMPTY.equals(str);
    }

    public static final String YOU_LIANG_URL = "http://www.policy.example/app_privacy/privacy_policy_alpha.html?pkg=";
    public static final String TONGLE_URL = "http://www.policy.example/app_privacy/privacy_policy_beta.html?pkg=";

    public static final String USER_YOU_LIANG_URL = "http://www.policy.example/app_privacy/usr_policy_alpha.html?pkg=";
    public static final String GOOGLE_URL = "http://www.policy.example/privacy/privacy_policy_alpha.html?pkg=";
    public static final String USER_TONGLE_URL = "http://www.policy.example/app_privacy/usr_policy_beta.html?pkg=";

    public static final String CHILD_PROTECT_URL = "http://policy.example/app_privacy/privacy_guide.html?pkg=";

    /**
     * Package names that select the second group of policy prefixes; matching uses exact equals
     * against the package name.
     */
    public static final String[] TONG_LE_ARR ={
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY,
            EMPTY
    };

    public static String getProtectUrl(Context context) {

        String pkg = context.getPackageName();
        // The first match ends the search; with no match, the code falls through to the default
        // prefix.
        for(int i = 0;i < TONG_LE_ARR.length;i++){
            if(TONG_LE_ARR[i].equals(pkg)){
               return TONGLE_URL + pkg;
            }
        }
        return YOU_LIANG_URL + pkg;
    }

    /**
     * Uses the same TONG_LE_ARR test as getProtectUrl, so the policy page and the user page always
     * come from the same group.
     */
    public static String getUserPrivacyUrl(Context context) {
        String pkg = context.getPackageName();
        for(int i = 0;i < TONG_LE_ARR.length;i++){
            if(TONG_LE_ARR[i].equals(pkg)){
                return USER_TONGLE_URL + pkg;
            }
        }
        return USER_YOU_LIANG_URL + pkg;
    }


    /**
     * Does not depend on TONG_LE_ARR; every package gets the same prefix followed by its own name.
     */
    public static String getChildProtectUrl(Context context) {
        String pkg = context.getPackageName();
        return CHILD_PROTECT_URL + pkg;
    }
}
