/*
 * Holds a media entry's metadata in public mutable fields and converts it to and from an Android
 * Bundle, a JSON album object and a reflective field-by-field copy. toBundleWithPath writes a
 * subset of fields under fixed keys that fromBundle reads back, so both key sets must change
 * together; fields outside that subset, such as imageUrl, singer or bitmap, do not survive a
 * bundle round trip. getTableName and getCacheKey build string keys from tableId, mediaType and
 * prefix. Both parsers return null for null input or when any error is thrown.
 */
package com.melnodex.video.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.melnodex.video.player.model.AdConfig;

import java.lang.reflect.Field;

import common.base.core.utils.JsonUtils;
import lib.common.core.text.StringUtils;

import org.json.JSONObject;

/**
 * @brief 媒体信息
 */
public class MediaItem {

    public String title;
    public String subtitle;
    public int tableId;
    public int mediaType;
    public int flags = 0;
    public String imageUrl;

    public Object extra;
    public String userAvatar;

    public int cateId;
    public int page;
    public int pageSize;
    public int offset;
    public int total;
    public int count;
    public int childNum;
    public String url;
    public int sales;
    public int popularity;
    public long uid;
    public String area;
    public boolean isNew;
    public String packageName;
    /**
     * Defaults to an empty string so getCacheKey does not embed the text null.
     */
    public String prefix = "";

    public String frmPath;
    public int method;
    public String vipUrl;
    public int version;

    public String language;
    public String fixed;
    public String ctime;
    public String description;
    /**
     * Defaults to empty so getDisplayTitle returns the bare title when no singer is set.
     */
    public String singer = "";
    public String searchKey;
    public String album;
    public String lang;
    public String contentType;
    public String lyric;
    public String score;
    public String source;

    public int newChapter;
    public int newChapterFlag;
    public String tvYear;
    public String webUrl;
    public String alias;
    public String creator;
    public int isMusic;
    /**
     * toBundleWithPath calls getCode on this, so it must stay non-null when an item is bundled.
     */
    public SourceType resType = SourceType.Melnodex;

    public int chapterIndex = -1;
    public int fileSize;
    public boolean isEnd;
    public int price;
    public int originalPrice;
    public int width;
    public int height;
    public int sortOrder;

    public int duration;
    public Bitmap bitmap;

    public boolean checked = false;
    public boolean downloaded = false;
    public boolean clickOnce;
    public int playIndex = -1;
    public boolean favorite = false;
    public boolean top = false;
    public boolean leafCategory = false;
    public boolean vip = false;
    public AdConfig.Callback callback = null;
    public boolean adEnabled = false;
    public int child;
    public String adSrc;
    public int viewStyle;
    public int openType;
    public String userName;

    public String getTableName(){
        // Example: tableId 12 gives 12_chapter_V2 for mediaType 2, 12_local for 3, and 12_song_V2
        // for any other value, including 0.
        if( mediaType == 2){
            return tableId + "_chapter_V2";
        }else if(mediaType == 3){
            return  tableId + "_local";
        }else {
            return tableId + "_song_V2";
        }
    }

    public boolean loaded;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCacheKey() {
        // Example: tableId 12, prefix a, mediaType 1 gives 12a_1; with the default empty prefix it
        // gives 12_1.
        return tableId + prefix + "_" + mediaType;
    }

    public String getPlayUrl() {
        return url;
    }

    public MediaItem() {
        loaded = false;
    }

    public String getDisplayTitle() {
        // Example: title Song with singer Band gives Song - Band; an empty singer gives Song.
        if (StringUtils.isEmpty(singer)) {
            return title;
        }
        return title + " - " + singer;
    }

    public MediaItem(int tid, int method, String name, String searchKey) {
        tableId = tid;
        this.method = method;
        this.title = name;
        // An empty key is left as null instead of stored; a null argument also ends up null.
        if (!"".equals(searchKey)) {
            this.searchKey = searchKey;
        }
        loaded = false;
    }

    @Override
    public String toString() {
        return "tableid = " + tableId + "; title = " + title + "; count = " + count + "; popularity = " + popularity
                + "; imageurl = " + imageUrl
                + "; bitmap = " + bitmap + "; newchapter = " + newChapter + " ;";
    }

    public Bundle toBundle() {
        return toBundleWithPath(null);
    }

    public Bundle toBundleWithPath(String frmPath) {
        // The argument is only an initial capacity hint; the Bundle grows as needed.
        Bundle bundle = new Bundle(12);
        bundle.putInt("Rid", this.tableId);
        bundle.putInt("Method", method);
        bundle.putString("Title", title);
        bundle.putString("SearchKey", this.searchKey);
        bundle.putString("Album", this.album);
        bundle.putString("WebUrl", this.webUrl);
        bundle.putString("ResType", this.resType.getCode());
        bundle.putBoolean("isLeafCat", this.leafCategory);
        bundle.putString("Url", this.url);
        // The argument only fills an empty frmPath and is saved on the object, so later calls keep
        // the first path; toBundle passes null.
        if (StringUtils.isEmpty(this.frmPath)) {
            this.frmPath = frmPath;
        }
        bundle.putString("FrmPath", this.frmPath);
        bundle.putBoolean("IsVIP", this.vip);
        bundle.putInt("Ver", this.version);
        bundle.putInt("ChildNum", this.childNum);
        return bundle;
    }

    public void setPlayableUrl(String url) {
        // For vip items the address goes to vipUrl and leaves url untouched, and getUrl and
        // getPlayUrl return only url.
        if (this.vip) {
            vipUrl = url;
        } else {
            this.url = url;
        }
    }

    public static MediaItem fromBundle(Bundle bd) {
        if (bd == null) {
            return null;
        }
        try {

            // Keys absent from the bundle come back as 0, null or false; the constructor turns an
            // empty SearchKey into null.
            MediaItem info = new MediaItem(bd.getInt("Rid"),
                            bd.getInt("Method"),
                            bd.getString("Title"),
                            bd.getString("SearchKey"));
            info.album = bd.getString("Album");
            info.frmPath = bd.getString("FrmPath");
            info.webUrl = bd.getString("WebUrl");
            info.resType = SourceType.parse(bd.getString("ResType"));
            info.leafCategory = bd.getBoolean("isLeafCat");
            info.url = bd.getString("Url");
            info.vip = bd.getBoolean("IsVIP");
            info.version = bd.getInt("Ver");
            info.childNum = bd.getInt("ChildNum");
            return info;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * @brief 专辑JSON数据转换
     */
    public static MediaItem fromJson(JSONObject bd) {
        if (bd == null) {
            return null;
        }
        try {
            // Fields not read below keep their declared defaults, and loaded starts false.
            MediaItem item = new MediaItem();
            item.tableId = JsonUtils.getInt(bd, "id");
            item.method = JsonUtils.getInt(bd, "method");
            item.title = JsonUtils.getString(bd, "name", "童趣乐园");
            item.album = JsonUtils.getString(bd, "album", "");
            item.searchKey = JsonUtils.getString(bd, "searchKey", "");
            // The restype value is lowercased melnodex when absent, which parse must accept.
            item.resType = SourceType.parse(JsonUtils.getString(bd, "restype", "melnodex"));
            return item;
        } catch (Throwable e) {
            // Unlike fromBundle, the error is logged before null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public static MediaItem copyOf(MediaItem source) {
        if (source == null) {
            return null;
        }
        MediaItem copy = new MediaItem();
        // getFields returns public fields only, which here covers every instance field; values are
        // copied by reference, so bitmap, extra and callback are shared with the source.
        Field[] fields = source.getClass().getFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // If source is a subclass, its extra fields do not exist on copy, and set throws
                // IllegalArgumentException, which is logged and skipped.
                field.set(copy, field.get(source));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return copy;
    }
}
