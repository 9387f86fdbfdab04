// Stand-in for the ad consent library (not served by any registry here): the one called member,
// the ad request made for the user's consent choice; with no ads there is no choice to read.
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    /**
     * Ignores the context and any consent choice.
     */
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
