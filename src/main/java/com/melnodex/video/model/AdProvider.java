/*
 * Lists ad providers with integer codes; parse maps a code back and falls back to NULL for 0 or
 * any unknown value.
 */
package com.melnodex.video.model;

public enum AdProvider {
    NULL(0), MELNODEX(1), BAIDU(2), TOUTIAO(3), GDT(4);
    private int mCode = 0;


    private AdProvider(int code) {
        mCode = code;
    }

    public int code(){
        return mCode;
    }

    public static AdProvider parse(int code) {
        switch (code) {
            case 1:
                return MELNODEX;
            case 2:
                return BAIDU;
            case 3:
                return TOUTIAO;
            case 4:
                return GDT;
        }
        return NULL;
    }
}
