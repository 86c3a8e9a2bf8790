/*
 * Plain data holders; USERINFO carries both the profile a request fills and the callback that
 * hears it fail.
 */
package com.alritra.gamesdk.gameutil.model;

import com.alritra.gamesdk.api.SDKCallBack;

public class GameUtilModel {

    /**
     * A player's profile at a third party, filled by a user-info request.
     */
    public static class USERINFO {
        public SDKCallBack.Result callback;
        public String platform;
        public String name;
        public String headurl;
        public String sex;
    }
}
