package com.bytedance.tools.ui.ui.section;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.f_2;
import androidx.fragment.app.i;

import b.a.h0;
import b.a.r0;

import com.bytedance.tools.R;
import com.bytedance.tools.ui.ui.BaseTabFragment;
import com.bytedance.tools.ui.ui.ConfigTabFragment;
import com.bytedance.tools.ui.ui.RitTabFragment;

public class SectionPagerAdapter extends i {

    @r0
    private final static int[] titleResIds = new int[] { R.string.tab_text_base, R.string.tab_text_config, R.string.tab_text_rit};

    private final Context context;

    public SectionPagerAdapter(Context context, f_2 fm) {
        super(fm);
        this.context = context;
    }

    // Page title
    @h0
    @Override
    public CharSequence a(int position) {
        return context.getResources().getString(titleResIds[position]);
    }

    // Page fragment
    @Override
    public Fragment c(int position) {
        switch (position) {
            case 0:
                return new BaseTabFragment();
            case 1:
                return new ConfigTabFragment();
            case 2:
                return new RitTabFragment();
        }
        return null;
    }

    // Page count
    @Override
    public int a() {
        return 3;
    }
}
