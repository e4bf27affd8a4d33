package com.melnodex.child.story.util;

import lib.common.core.text.StringUtils;

/**
 * Maps a game package name to the ad id and feedback id used for that game. Any unknown, null or
 * empty name falls back to Null. Null and Decorate carry the same ad id, so the two differ only in
 * feedback id.
 */
public enum GameAdType {
    Null(301,"10010"),
    CarBrand(302,"10001"),
    BBLearn(303,"10006"),
    FigureColor(304,"10002"),
    Dragon(305,"10004"),
    SeaAnimal(306,"10007"),
    Decorate(307,"10010");

    private int mFeedbackId;
    private String mAdId;
    GameAdType(int feedbackId,String adId){
        mFeedbackId = feedbackId;
        mAdId = adId;
    }

    public String getAdId() {
        return mAdId;
    }

    public int getFeedbackId() {
        return mFeedbackId;
    }

    public static GameAdType parse(String pName){
        // Checked before the switch, because a string switch on null throws NullPointerException.
        if(StringUtils.isEmpty(pName)) return Null;

        // Names must match exactly and case-sensitively; a package not listed here, such as a new
        // game, gets Null.
        switch (pName){
            case "com.melnodex.games.decorate":
                return Decorate;
            case "com.melnodex.games.figurecolor":
                return FigureColor;
            case "com.melnodex.games.carbrand":
                return CarBrand;
            case "com.melnodex.games.seaanimalnew":
                return SeaAnimal;
            case "com.melnodex.games.dragon":
                return Dragon;
            case "com.melnodex.bblearn":
                return BBLearn;
            default:
                return Null;
        }
    }
}
