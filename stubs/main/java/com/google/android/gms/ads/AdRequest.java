/*
 * Stand-in for AdMob (not served from a registry): plain classes with only the members that the
 * app calls. They show no ads. Not the real SDK.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
