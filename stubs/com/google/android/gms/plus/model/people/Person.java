// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getDisplayName();
}
