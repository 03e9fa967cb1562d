/*
 * Gson-filled record of the player's phase, score and rank, matched by the SerializedName keys;
 * getters only.
 */
package com.fendedex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The player's place on a phase leaderboard.
 */
public class LBoardRef {
    @SerializedName("phase")
    private String phase;
    @SerializedName("score")
    private int score;
    @SerializedName("rank")
    private int rank;

    public String getPhase() {
        return phase;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }
}
