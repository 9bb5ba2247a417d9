/*
 * Stand-in for Firebase Realtime Database (not served from a registry): an in-memory tree kept in
 * this process, with only the members that the app calls. Not the real client.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
