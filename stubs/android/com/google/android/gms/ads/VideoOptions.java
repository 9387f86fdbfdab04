// Stand-in for the mobile ads SDK (not served by any registry here): called members only; no ad ever loads.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        /**
         * The SDK's builder keeps this flag; this one drops it.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
