package com.fendedex.model;

/**
 * The end of a resource download: whether every file arrived, and the folder they are in.
 */
public interface RecDownloadCallback {
    void receive(boolean success, String path);
}
