/*
 * Holds one leaderboard view: the player's own entry and a list of other entries, filled from a
 * JSON object in which both keys are optional. The String overload parses the text and hands the
 * object to the JsonObject overload.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LBoardStatus {
    @SerializedName("myValue")
    private LBoardValue myValue;

    @SerializedName("otherValues")
    private List<LBoardValue> otherValues;

    /**
     * A missing myValue or otherValues leaves that field null rather than empty. An empty
     * otherValues array gives an empty list. Each list element must be a JSON object.
     */
    public static LBoardStatus toLBoardStatus(JsonObject obj) {
        LBoardStatus lBoardStatus = new LBoardStatus();
        if (obj.has("myValue")) {
            lBoardStatus.myValue = LBoardValue.fromJson(obj.getAsJsonObject("myValue"));
        }
        if (obj.has("otherValues")) {
            lBoardStatus.otherValues = new ArrayList<LBoardValue>();
            for (JsonElement v : obj.getAsJsonArray("otherValues")) {
                lBoardStatus.otherValues.add(LBoardValue.fromJson(v.getAsJsonObject()));
            }
        }
        return lBoardStatus;
    }

    /**
     * The text must parse to a JSON object.
     */
    public static LBoardStatus toLBoardStatus(String json) {
        return toLBoardStatus(new Gson().fromJson(json, JsonObject.class));
    }

    public LBoardValue getMyValue() {
        return myValue;
    }

    public List<LBoardValue> getOtherValues() {
        return otherValues;
    }

    public void setMyValue(LBoardValue myValue) {
        this.myValue = myValue;
    }

    public void setOtherValues(List<LBoardValue> otherValues) {
        this.otherValues = otherValues;
    }
}
