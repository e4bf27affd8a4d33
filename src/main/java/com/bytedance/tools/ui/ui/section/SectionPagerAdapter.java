/*
 * Supplies a three-page tabbed pager: page titles come from a string-resource array, and each
 * page's fragment is built by position. The title array, the switch in getItem and the fixed count
 * of 3 must stay aligned. Positions 0, 1 and 2 map to the base, config and rit tabs in that order.
 */
package com.bytedance.tools.ui.ui.section;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bytedance.tools.R;
import com.bytedance.tools.ui.ui.BaseTabFragment;
import com.bytedance.tools.ui.ui.ConfigTabFragment;
import com.bytedance.tools.ui.ui.RitTabFragment;

public class SectionPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private final static int[] titleResIds = new int[] { R.string.tab_text_base, R.string.tab_text_config, R.string.tab_text_rit};

    private final Context context;

    public SectionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    // Page title
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0..2 throws ArrayIndexOutOfBoundsException here, because the array is
        // indexed directly.
        return context.getResources().getString(titleResIds[position]);
    }

    // Page fragment
    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call, so nothing about a page is kept here between
        // calls.
        switch (position) {
            case 0:
                return new BaseTabFragment();
            case 1:
                return new ConfigTabFragment();
            case 2:
                return new RitTabFragment();
        }
        // Reached only for a position outside 0..2, which the pager does not request while
        // getCount returns 3.
        return null;
    }

    // Page count
    @Override
    public int getCount() {
        // Must equal the length of titleResIds and the number of cases in getItem.
        return 3;
    }
}
