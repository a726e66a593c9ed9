/*
 * Reports whether the device has a connected active network, as a quick yes or no before a
 * request.
 */
package com.belvenor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JudgeIsHaveNet {

    /**
     * True when the active network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean judgeIsHaveNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both end in false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
