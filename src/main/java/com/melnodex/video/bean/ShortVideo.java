/*
 * Plain data holder for one short video, with public fields only and a no-argument constructor, so
 * code can create it empty and fill each field directly.
 */
package com.melnodex.video.bean;

/**
 * 短视频
 */
public class ShortVideo {
    public int id;
    public String name;
    public int duration;
    public int playcnt;
    public int share;
    public int praise;
    public String ctime;
    public int uid;
    public int method;
    public String downurl;
    public String uname;
    public String uavatar;
    public String desc;
    public String picl;
    public int width;
    public int height;
    public String snapshot;
    public int snapwidth;
    public int snapheight;
    public String md5;

    public ShortVideo() {
    }
}
