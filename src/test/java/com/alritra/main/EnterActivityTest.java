/*
 * Checks that the game's start lets CWeiXin share to WeChat. With WeChat installed, a web-page
 * share returns true and leaves a request with WeChatApp. Without WeChat, the same share returns
 * false.
 */
package com.alritra.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.third.WeChatApp;
import com.alritra.mahjong.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    @Test
    public void startRegistersTheAppWithWeChat() throws Exception {
        WeChatApp.startGame(true);
        assertTrue(CWeiXin.getInstance().SendApp("title", "des", R.drawable.icon, "http://game.example", 1, null));
        assertNotNull(WeChatApp.nextRequest());
    }

    @Test
    public void withoutWeChatTheShareFails() throws Exception {
        WeChatApp.startGame(false);
        assertFalse(CWeiXin.getInstance().SendApp("title", "des", R.drawable.icon, "http://game.example", 1, null));
    }
}
