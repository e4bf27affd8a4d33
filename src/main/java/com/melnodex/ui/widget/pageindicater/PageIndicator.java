/*
 * Contract for an indicator bound to a ViewPager that is itself a listener for that pager's page
 * changes.
 */
package com.melnodex.ui.widget.pageindicater;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
  void setViewPager(ViewPager view);

  void setViewPager(ViewPager view, int initialPosition);

  void setCurrentItem(int item);

  void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  void refresh();

}
