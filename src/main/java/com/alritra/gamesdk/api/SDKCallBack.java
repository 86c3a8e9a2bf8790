/*
 * Groups the callback interfaces through which results reach the game; each has a single method,
 * so lambdas can be passed, except Extend, which has none.
 */
package com.alritra.gamesdk.api;

/**
 * The callbacks through which the game SDK answers the game.
 */
public class SDKCallBack {

    /**
     * A login's end: 0 succeeded, 2, 5 or 6 failed, 3 is a logout.
     */
    public interface Login {
        void callback(int code, String msg);
    }

    /**
     * An sns login's answer: retcode 0 with the server's JSON answer, or non-zero with the reason.
     * Returning 18 has the login's end reported to the game; 17 reports nothing.
     */
    public interface Sns {
        /**
         * Called on the main thread from SDKSnsLogin, because ServerRequest posts its answers
         * there.
         */
        int callback(int retcode, String msg);
    }

    /**
     * Handed to CWeiXin.command along with its JSON.
     */
    public interface Extend {
    }

    /**
     * A result that the game is told of: a payment's, a WeChat share's (WeChat's errCode, with no
     * message) or a user-info request's.
     */
    public interface Result {
        void callback(int code, String msg);
    }
}
