/*
 * Supplies an indicator's item count and an integer weight for each position.
 */
package com.melnodex.ui.widget.pageindicater;

public interface PageIndicatorAdapter {
    int getCount();

    /**
     * 获取一列在宽度上占的比例
     *
     * @return 列占用的比例
     */
    int getItemWeight(int position);
}
