/*
 * List view subclass with only the two standard constructors, one for code and one for layout
 * inflation.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件基类
 */
public class DuoListView extends ListView {

    public DuoListView(Context context) {
        super(context);
    }

    public DuoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
