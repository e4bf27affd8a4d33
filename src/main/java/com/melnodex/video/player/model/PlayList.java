/*
 * Holds an ordered, paged list of media items with a current position and a play mode that decides
 * how the position advances. mIndex is -1 when nothing is selected. The list constructor and
 * setCurIndex clamp it into range. getNext and getPrev move it and return the item there, and
 * delete shifts it when an earlier item is removed. equal treats two lists as the same when their
 * parents and their items match by tableId, in order.
 */
package com.melnodex.video.player.model;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.PagedList;

import common.lib.base.log.Logger;

import java.util.List;

public class PlayList extends PagedList<MediaItem> {

    private static final long serialVersionUID = 1L;

    /**
     * -1 means no current item, and getCurBean returns null while the index is outside the list.
     */
    private int mIndex = -1;

    private PlayMode mPlayMode = PlayMode.ORDER;

    public MediaItem mParentBook;

    public PlayList(MediaItem parentBook) {
        this.mParentBook = parentBook;
    }

    public PlayList(MediaItem parentBook, List<MediaItem> list, int index) {
        // Items are added before setCurIndex runs because it validates against size(); on an empty
        // list any index would fall back to -1.
        clear();
        this.mParentBook = parentBook;
        addAll(list);
        setCurIndex(index);
    }

    private boolean isValide(int index) {
        return index >= 0 && index < size();
    }

    /**
     * 删除指定rid的条目
     */
    public void delete(int rid) {
        if (size() == 0) {
            return;
        }
        int i = 0;
        for (MediaItem bean : this) {
            if (bean.tableId == rid) {
                this.remove(bean);
                // Removing an item at or before the current one shifts the current item down a
                // slot. For example, removing position 1 while mIndex is 3 gives 2. The floor of 0
                // keeps the first item selected when it is the one removed.
                if (i <= mIndex) {
                    mIndex--;
                    mIndex = Math.max(0, mIndex);
                }
                break;
            }
            ++i;
        }
    }


    public boolean equal(PlayList other) {
        if (other == null) {
            return false;
        }
        // Parents match only when both are null, or when both are present with the same tableId.
        if (other.mParentBook != null && mParentBook != null) {
            if (other.mParentBook.tableId != mParentBook.tableId) {
                return false;
            }
        } else if (other.mParentBook != null || mParentBook != null) {
            return false;
        }

        if (this.size() != other.size()) {
            return false;
        }
        // Items are compared position by position, so the same items in a different order do not
        // match.
        for (int i = 0; i < this.size(); i++) {
            if (this.get(i) == null || other.get(i) == null) {
                return false;
            }
            if (this.get(i).tableId != other.get(i).tableId) {
                return false;
            }
        }
        return true;
    }

    public int getCollectionId() {
        return mParentBook == null ? 0 : mParentBook.tableId;
    }

    public MediaItem getCurBean() {

        if (isValide(mIndex)) {
            return get(mIndex);
        }

        return null;
    }

    public int getCurIndex() {
        return mIndex;
    }

    public String getCurTitle() {
        MediaItem bean = getCurBean();

        return bean == null ? "" : bean.title;
    }

    public MediaItem getNext() {
        if (size() == 0) {
            return null;
        }

        switch (mPlayMode) {
            case ORDER:
                // Steps forward and wraps after the last item. With 3 items, mIndex 2 becomes 0,
                // and -1 becomes 0.
                mIndex = ++mIndex % size();
                break;
            case CIRCLE:
                mIndex = ++mIndex % size();
                break;
            case SINGLE:
                // Repeats the current item, only moving an unset -1 to the first item.
                mIndex = Math.max(mIndex, 0);
                break;
            default:
                break;
        }
        return get(mIndex);
    }

    public PlayMode getPlayMode(PlayMode appModel) {
        return mPlayMode;
    }

    public int getPlayingRid() {
        MediaItem bean = getCurBean();
        return bean == null ? -1 : bean.tableId;
    }

    public MediaItem getPrev() {
        // Stops at the first item rather than wrapping backward. With 3 items, mIndex 2 becomes 1.
        if (mIndex == 0 || size() == 0) {
            return null;
        }
        int size = size();
        mIndex = (mIndex + size - 1) % size;
        return get(mIndex);
    }

    public boolean isDataAvaliable() {
        return isValide(mIndex);
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFirst() {

        return mIndex == 0;
    }

    public boolean isLast() {

        // An empty list counts as being at its last item.
        return size() == 0 || mIndex == size() - 1;
    }

    public void setCurIndex(int index) {
        if (isValide(index)) {
            mIndex = index;
        } else {
            if (size() == 0) {
                mIndex = -1;
            } else {
                mIndex = 0;
            }
        }
        Logger.log("HistoryDataMgr", "setIndex::" + index);
    }

    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
    }

}
