/*
 * Stand-in for Firebase Realtime Database (not served from a registry): an in-memory tree kept in
 * this process, with only the members that the app calls. Not the real client.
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
