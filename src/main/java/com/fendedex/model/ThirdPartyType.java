package com.fendedex.model;

/**
 * The social accounts a player can link, with the code the server knows them by.
 */
public enum ThirdPartyType {
    GOOGLE(1), FACEBOOK(2);

    private final int code;

    ThirdPartyType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
