/*
 * Static helpers that build display text: relative publish times, counts shortened with 万/亿 units,
 * mm:ss durations from seconds or milliseconds, file sizes and dates. Two more methods hide or
 * toggle the soft keyboard through InputMethodManager. The methods are independent, except that
 * formatCountOrLess delegates to formatCount and formatMillisAsTime delegates to
 * formatSecondsPadded.
 */
package com.melnodex.video.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import common.lib.data.cache.CacheEntry;
import lib.common.core.text.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TextFormatUtils {
    public static String TAG;

    private static int WAN_UNIT = 10000;
    private static Locale locale = Locale.getDefault();

    public static String formatPublishTime(String str) {
        if (StringUtils.isEmpty(str))
            return "";
        CacheEntry pubTime = new CacheEntry(str);
        Date nextTime = new CacheEntry(str).increase(3600);
        CacheEntry nowTime = new CacheEntry();
        // The checks run in order. First, if the publish time moved forward by increase(3600) is
        // still after now, it returns the just-now text. Next, a publish date equal to today's
        // gives the today prefix plus HH:mm. Then a zero result from sub gives month-day. Anything
        // else gets the full date string.
        if (nextTime.after(nowTime)) {
            return "刚刚";
        } else if (nowTime.toDateString().equals(pubTime.toDateString())) {
            return "今天" + pubTime.toFormatString("HH:mm");
        } else if (nowTime.sub(pubTime, 31536000) == 0) {
            return pubTime.toFormatString("MM-dd");
        }
        return pubTime.toDateString();
    }

    /**
     * 将很大的数变为更可读的数，超过1万显示为“x.x万”，超过1亿显示为“x.x亿”
     */
    public static String formatCount(long count) {

        // Both thresholds are strict, so 100000000 itself falls to the next branch and prints
        // 10000.0万, and 10000 prints as is. %.1f rounds: 123456789 gives 1.2亿 and 15000 gives
        // 1.5万. The decimal separator follows the default locale captured at class load.
        if (count > 100000000) { // 超过1亿
            return String.format(locale, "%.1f", count * 1.0 / WAN_UNIT / WAN_UNIT) + "亿";
        } else if (count > 10000) { // 超过1万
            return String.format(locale, "%.1f", count * 1.0 / WAN_UNIT) + "万";
        } else { // 不超过1万，直接显示
            return String.valueOf(count);
        }
    }

    /**
     * 格式化数量，小于 100 显示“少于100”
     */
    public static String formatCountOrLess(long count) {
        if (count < 100)
            return "少于100";

        return formatCount(count);
    }

    /**
     * 以数字显示，如 1049 返回 17：29
     */
    public static String formatSecondsAsTime(long duration) {
        // Minutes are not capped at an hour, so 3700 seconds gives 61:40.
        int minute = (int) (duration / 60);
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        int second = (int) (duration % 60);
        return minuteStr + ":" + (second < 10 ? "0" + second : "" + second);
    }
    public static String formatMillisAsTime(long duration) {
        return formatSecondsPadded((int) duration / 1000);
    }

    /**
     * Pads minutes and seconds the same way as formatSecondsAsTime, so 75 gives 01:15.
     */
    public static String formatSecondsPadded(int seconds) {
        StringBuffer sb = new StringBuffer();
        sb.append(seconds / 60 < 10 ? "0" : "").append(seconds / 60).append(":");
        sb.append(seconds % 60 < 10 ? "0" : "").append(seconds % 60);
        return sb.toString();
    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
     */
    public static void toggleKeyboard(FragmentActivity act,
                                      View editText) {
        ((InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Hiding needs the window token of a view attached to the window. HIDE_NOT_ALWAYS leaves a
     * keyboard that was forced open.
     */
    public static void hideKeyboard(FragmentActivity act, View editText) {
        ((InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String formatMillisAsClock(int duration) {
        // Minutes come from the raw milliseconds and seconds from the whole-second remainder, so
        // 125500 ms gives 02:05, with %02d padding both fields.
        int seconds = duration / 1000;
        int sec = seconds % 60;
        int min = duration / 60000;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateWithPattern (String pattern, long millis) {
        Date date = new Date(millis);
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The fixed zone makes the output independent of the device's time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String dateString = formatter.format(date);
        return dateString;
    }

    public static String formatFileSize(int fileSize) {
        String sizeText = "";
        // Each unit is 1024 of the one before it, so 1536 gives 1.50 K. The decimal separator
        // follows the default locale.
        if (fileSize < 1024) {
            sizeText = fileSize + "B";
        } else if (fileSize < 1024 * 1024) {
            sizeText = String.format(Locale.getDefault(), "%.2f K",  1.0 * fileSize / 1024);
        } else if (fileSize < 1024 * 1024 * 1024) {
            sizeText = String.format(Locale.getDefault(), "%.2f M",  1.0 * fileSize / 1024 / 1024);
        } else {
            sizeText = String.format(Locale.getDefault(), "%.2f G", 1.0 * fileSize / 1024 / 1024 / 1024);
        }
        return sizeText;
    }

    public static String formatTimestamp(long timestamp){
        // kk is the 1–24 hour field, and the device's default time zone applies here, unlike in
        // formatDateWithPattern.
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", timestamp).toString();
    }
}
