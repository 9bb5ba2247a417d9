/*
 * Stand-in for AdMob (not served from a registry): plain classes with only the members that the
 * app calls. They show no ads. Not the real SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
