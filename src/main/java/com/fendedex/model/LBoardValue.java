/*
 * One leaderboard row (unid, name, score, rank) built by Gson from a JSON object.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One leaderboard row.
 */
public class LBoardValue {
    @SerializedName("unid")
    private String unid;
    @SerializedName("name")
    private String name;
    @SerializedName("score")
    private int score;
    @SerializedName("rank")
    private int rank;

    /**
     * Fields are matched by SerializedName; a missing key leaves null for strings and 0 for ints.
     */
    public static LBoardValue fromJson(JsonObject obj) {
        return new Gson().fromJson(obj, LBoardValue.class);
    }

    public String getUnid() {
        return unid;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }
}
