/*
 * Keeps one shared registry, reached through getIns, of login listeners plus one pay and one
 * WeChat result callback. Login results fan out to every listener, while pay and WeChat results
 * each have a single slot that a later set replaces.
 */
package com.alritra.gamesdk.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the callbacks that the game and the SDK's parts set, and hands results to them.
 */
public class SDKCallBacks {
    private static final SDKCallBacks ins = new SDKCallBacks();

    /**
     * A copy-on-write list, so a listener added during onLoginResult neither breaks the loop nor
     * hears that result; adding one twice makes it hear each result twice.
     */
    private final List<SDKCallBack.Login> loginListeners = new CopyOnWriteArrayList<>();
    private SDKCallBack.Result payCallBack;
    private SDKCallBack.Result weixinCallBack;

    public static SDKCallBacks getIns() {
        return ins;
    }

    public void addLoginListener(SDKCallBack.Login listener) {
        loginListeners.add(listener);
    }

    /**
     * Tells every login listener of a login's end, or of a logout (code 3).
     */
    public void onLoginResult(int code, String msg) {
        for (SDKCallBack.Login listener : loginListeners) {
            listener.callback(code, msg);
        }
    }

    /**
     * Hands a WeChat share result to the game's WeChat callback, when it set one.
     */
    public void onWeixinCallback(int code) {
        if (weixinCallBack != null) {
            weixinCallBack.callback(code, null);
        }
    }

    public void setWeixinCallBack(SDKCallBack.Result callBack) {
        weixinCallBack = callBack;
    }

    public SDKCallBack.Result getPayCallBack() {
        return payCallBack;
    }

    public void setPayCallBack(SDKCallBack.Result callBack) {
        payCallBack = callBack;
    }
}
