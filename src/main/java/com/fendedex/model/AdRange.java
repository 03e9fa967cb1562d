/*
 * Pairs a string with an insertion-ordered map from strings to integers, both read back through
 * getters.
 */
package com.fendedex.model;

import java.util.LinkedHashMap;

public class AdRange {

    private String first;
    private LinkedHashMap<String, Integer> dataMap;

    public AdRange(String first, LinkedHashMap<String, Integer> dataMap) {
        this.first = first;
        // The map reference is stored as given, so later changes by the caller appear through
        // getDataMap.
        this.dataMap = dataMap;
    }

    public String getFirst() {
        return first;
    }

    public LinkedHashMap<String, Integer> getDataMap() {
        return dataMap;
    }
}
