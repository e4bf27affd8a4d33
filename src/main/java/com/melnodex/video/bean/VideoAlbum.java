/*
 * Holds one video album's details as a serializable value object. Its fields are public and also
 * reachable through plain getters and setters, so callers may use either form; nothing here checks
 * or links the values.
 */
package com.melnodex.video.bean;

import java.io.Serializable;

public class VideoAlbum implements Serializable {

    /**
     * A fixed serial version lets stored copies still deserialize while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -6545845431100776483L;

    public Long id;

    public String name;

    public String pic;

    public int method;

    public String restype;

    public int tracks;

    public int playcnt;

    /**
     * False after the no-argument constructor; the full constructor always sets it from its
     * argument.
     */
    public boolean isHistory = false;

    public long timestamp;

    public VideoAlbum() {
    }

    /**
     * Copies each argument straight into its field with no checks, so a null id, name, pic or
     * restype is kept as given.
     */
    public VideoAlbum(Long id, String name, String pic, int method, String restype, int tracks,
                      int playcnt, boolean isHistory, long timestamp) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.method = method;
        this.restype = restype;
        this.tracks = tracks;
        this.playcnt = playcnt;
        this.isHistory = isHistory;
        this.timestamp = timestamp;
    }

    /**
     * The id is a boxed Long, so it stays null until set, unlike the primitive fields, which
     * default to zero.
     */
    public Long getId() {
        return id;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public int getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public String getRestype() {
        return restype;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTracks() {
        return tracks;
    }

    public void setId(Long _id) {
        id = _id;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public void setMethod(int _method) {
        method = _method;
    }

    public void setName(String _name) {
        name = _name;
    }

    public void setPic(String _pic) {
        pic = _pic;
    }

    public void setPlaycnt(int _playcnt) {
        playcnt = _playcnt;
    }

    public void setRestype(String _restype) {
        restype = _restype;
    }

    public void setTimestamp(long _tm) {
        timestamp = _tm;
    }

    public void setTracks(int _tracks) {
        tracks = _tracks;
    }
}
