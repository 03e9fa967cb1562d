package com.fendedex.model;

/**
 * One online-config entry of the server's app info.
 */
class OnlineValue {
    String key;
    String value;
}
