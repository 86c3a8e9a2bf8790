/*
 * Shows toasts on the activity SDKWrapper holds, so that activity must be set and the caller must
 * be on the main thread.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKWrapper;

public class SDKToast {

    public static void Toast(String msg) {
        Toast(msg, android.widget.Toast.LENGTH_SHORT);
    }

    public static void Toast(String msg, int duration) {
        android.widget.Toast.makeText(SDKWrapper.getInstance().getAct(), msg, duration).show();
    }
}
