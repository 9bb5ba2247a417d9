/*
 * Stand-in for AdMob (not served from a registry): plain classes with only the members that the
 * app calls. They show no ads. Not the real SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner area, usable in a layout. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
