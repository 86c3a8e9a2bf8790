/*
 * Keeps the one activity that SDK code uses as its Context for resources and toasts, and sorts
 * network failures from other errors. Until setAct runs, act is null and every lookup through it
 * fails.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;

import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKToast;

import java.io.IOException;

/**
 * The game SDK's hold on the game's activity, which the app's start hands in.
 */
public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    private Activity act;

    public static SDKWrapper getInstance() {
        return instance;
    }

    public void setAct(Activity act) {
        this.act = act;
    }

    public Activity getAct() {
        return act;
    }

    public String getStringData(String name) {
        return ResourceUtil.getString(act, name);
    }

    public String getClientId() {
        return getStringData("alritra_clientId");
    }

    /**
     * A failed connection is told to the player; returns whether the throwable was one.
     */
    public boolean handledNetworkError(Throwable t) {
        // Any IOException counts, including timeouts and unknown hosts; the toast needs the main
        // thread.
        if (t instanceof IOException) {
            SDKToast.Toast("网络连接失败，请检查网络");
            return true;
        }
        return false;
    }
}
