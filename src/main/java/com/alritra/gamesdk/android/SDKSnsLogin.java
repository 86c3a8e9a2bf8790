/*
 * Sends a third-party token and the caller's extra fields to the server's /sns/login path, then
 * lets the caller's Sns callback decide whether the outcome is reported. The answer arrives on the
 * main thread through ServerRequest. The callback's return value chooses whether SDKCallBacks
 * hears a success (0) or LoginManager a failure (2 or 6).
 */
package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.ServerRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in at the game's server with a third party's token, such as "wx.v2:<code>" or
 * "wx.refresh:<refresh token>".
 */
public class SDKSnsLogin {
    private static final SDKSnsLogin ins = new SDKSnsLogin();

    public static SDKSnsLogin getIns() {
        return ins;
    }

    public void snsLogin(String snsToken, String extendInfo, Bundle params, final SDKCallBack.Sns cb) {
        Map<String, Object> fields = new HashMap<>();
        // params must not be null. Its entries go in first, so a key named snsToken or extendInfo
        // in it is overwritten by the arguments below.
        for (String key : params.keySet()) {
            fields.put(key, params.get(key));
        }
        fields.put("snsToken", snsToken);
        fields.put("extendInfo", extendInfo);
        ServerRequest.post("/sns/login", fields, (answer, error) -> {
            int code;
            String msg;
            if (error != null) {
                code = -1;
                msg = error.toString();
            } else {
                code = answer.optInt("code", -1);
                msg = code == 0 ? answer.toString() : answer.optString("msg");
            }
            // 18: this login is over and the game is told how it ended.
            if (cb.callback(code, msg) == 18) {
                if (code == 0) {
                    SDKCallBacks.getIns().onLoginResult(0, msg);
                } else {
                    // handledNetworkError is reached only when error is set, so the toast shows
                    // only for an IOException; a reply that isn't JSON also sets error but gives
                    // 2.
                    int failCode = error != null && SDKWrapper.getInstance().handledNetworkError(error) ? 6 : 2;
                    LoginManager.getInstance().loginFailed(failCode, msg);
                }
            }
        });
    }
}
