/*
 * Reports login failures through the shared SDKCallBacks, so a failure reaches the same listeners,
 * through the same onLoginResult, as a success.
 */
package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBacks;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Tells the game's login listeners that the login failed: 2 refused, 5 no client, 6 no network.
     */
    public void loginFailed(int code, String msg) {
        SDKCallBacks.getIns().onLoginResult(code, msg);
    }
}
