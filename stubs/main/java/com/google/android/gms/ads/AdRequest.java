/*
 * Stand-in for Firebase Realtime Database (not served from a registry): an in-memory tree kept in
 * this process, with only the members that the app calls. Not the real client.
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
