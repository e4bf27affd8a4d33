/*
 * One page of a list result: its items and whether another page follows.
 */
package com.melnodex.video.bean;

import java.util.List;

/**
 * 分页列表
 */
public class BaseListModel<T> {
    public List<T> list;
    public boolean hasmore;

    public BaseListModel() {
    }
}
