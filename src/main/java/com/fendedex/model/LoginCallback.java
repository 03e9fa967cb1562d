package com.fendedex.model;

import android.os.Bundle;

/**
 * The login result: on success the user's data (unid, location and the server's other fields).
 */
public interface LoginCallback {
    void callback(boolean isSuccess, Bundle user);
}
