/*
 * Answers whether the device has a connected network right now: false when the system reports no
 * active network, otherwise whether that active network says it is connected.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import android.content.Context;
import android.net.ConnectivityManager;

public class ALSHDVLPR_MVSTATUS_ConecttionChecker {

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
