/*
 * Drives CWeiXin end to end. Each test starts the game, triggers a login or user-info request, and
 * answers it as WeChat through WeChatApp. It then checks what the login listener heard, the stored
 * refresh token, or what was published or called back. Server replies come on the main thread, so
 * assertions after them wait through WeChatApp.await, while failures decided without the server
 * are heard at once.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login, login with a stored token, logout and user info, through both packages' WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    /**
     * Both WXEntryActivity classes are checked, so an answer through either package must behave
     * the same.
     */
    static final List<Class<? extends Activity>> ENTRIES = List.of(
            com.alritra.main.wxapi.WXEntryActivity.class, com.alritra.mahjong.main.wxapi.WXEntryActivity.class);
    /**
     * The codes the login listener heard, in order.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        SDKCallBacks.getIns().addLoginListener((code, msg) -> heard.add(code));
    }

    private static SendAuth.Req authRequest(String statePrefix) {
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(WeChatApp.nextRequest());
        assertEquals("snsapi_userinfo", req.scope);
        // Login requests carry a state starting authLogin@, user-info requests one starting
        // getSnsUserInfo@.
        assertTrue(req.state, req.state.startsWith(statePrefix));
        return req;
    }

    private static SendAuth.Resp authAnswer(SendAuth.Req req, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The answer echoes the request's state, as WeChat does, so it matches the request that
        // was sent.
        resp.state = req.state;
        return resp;
    }

    @Test
    public void firstLoginAsksWeChatThenTheServerAndDropsARepeatedAnswer() throws Exception {
        WeChatApp.startGame(true);
        for (Class<? extends Activity> entry : ENTRIES) {
            heard.clear();
            // Clearing the token makes login ask WeChat instead of the server.
            CWeiXin.getInstance().clearToken();
            CWeiXin.getInstance().login();
            SendAuth.Resp resp = authAnswer(authRequest("authLogin@"), BaseResp.ErrCode.ERR_OK, "code1");
            // The entry activity finishes itself after taking the answer.
            assertTrue(WeChatApp.answer(entry, resp).get().isFinishing());
            WeChatApp.await(() -> !heard.isEmpty());
            assertEquals(List.of(0), heard);
            String token = WeChatApp.storedToken();
            assertFalse(token.isEmpty());

            // Delivering the same answer again must change nothing: after 300 ms and an idle,
            // there is still one success and the same token.
            WeChatApp.answer(entry, resp);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(0), heard);
            assertEquals(token, WeChatApp.storedToken());
        }
    }

    @Test
    public void loginFailsWithoutWeChatAndWhenThePlayerDeniesOrCancels() throws Exception {
        WeChatApp.startGame(false);
        CWeiXin.getInstance().login();
        // Without WeChat, 5 is heard at once, with no server call.
        assertEquals(List.of(5), heard);

        WeChatApp.startGame(true);
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            heard.clear();
            CWeiXin.getInstance().login();
            WeChatApp.answer(ENTRIES.get(1), authAnswer(authRequest("authLogin@"), errCode, null));
            // A denial or a cancel gives 2 straight away, before any server call, so no await is
            // needed.
            assertEquals(List.of(2), heard);
        }
    }

    @Test
    public void loginFailsWhenTheServerRefusesOrCannotBeReached() throws Exception {
        WeChatApp.startGame(true);
        CWeiXin.getInstance().login();
        // An empty code is refused by the GameServer, which gives 2.
        WeChatApp.answer(ENTRIES.get(1), authAnswer(authRequest("authLogin@"), BaseResp.ErrCode.ERR_OK, ""));
        WeChatApp.await(() -> !heard.isEmpty());
        assertEquals(List.of(2), heard);

        heard.clear();
        // Stopping the server turns the next exchange into an IOException, heard as 6 with the
        // network toast.
        WeChatApp.stopServer();
        CWeiXin.getInstance().login();
        WeChatApp.answer(ENTRIES.get(1), authAnswer(authRequest("authLogin@"), BaseResp.ErrCode.ERR_OK, "code3"));
        WeChatApp.await(() -> !heard.isEmpty());
        assertEquals(List.of(6), heard);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTokenLogsInAtTheServerAndARefusedOneFallsBackToWeChat() throws Exception {
        WeChatApp.startGame(true);
        // A refresh token the GameServer issued, stored as if from an earlier login, lets login
        // skip WeChat, and the server replaces it with a new one.
        String issued = WeChatApp.server().issueRefreshToken("code2");
        WeChatApp.storeToken(issued);
        CWeiXin.getInstance().login();
        WeChatApp.await(() -> !heard.isEmpty());
        assertEquals(List.of(0), heard);
        assertNull(WeChatApp.nextRequest());
        assertNotEquals(issued, WeChatApp.storedToken());
        assertFalse(WeChatApp.storedToken().isEmpty());

        WeChatApp.storeToken("forged");
        CWeiXin.getInstance().login();
        // A refused token falls back to WeChat: wait until a start is queued, which peek leaves in
        // place for authRequest to read. No failure is heard, so heard keeps the earlier 0.
        WeChatApp.await(() -> shadowOf(WeChatApp.app()).peekNextStartedActivity() != null);
        authRequest("authLogin@");
        assertEquals(List.of(0), heard);
    }

    @Test
    public void logoutOrCleanTokenMakesTheNextLoginAskWeChat() throws Exception {
        WeChatApp.startGame(true);
        WeChatApp.storeToken("token1");
        // A logout result (3) sent through the listeners clears the stored token.
        SDKCallBacks.getIns().onLoginResult(3, "logout");
        assertEquals("", WeChatApp.storedToken());

        WeChatApp.storeToken("token2");
        // The cleanToken action does the same through command; the next login then asks WeChat.
        CWeiXin.getInstance().command("{\"action\":\"cleanToken\"}", null);
        assertEquals("", WeChatApp.storedToken());
        CWeiXin.getInstance().login();
        authRequest("authLogin@");
    }

    @Test
    public void userInfoComesFromTheServerAndIsPublished() throws Exception {
        WeChatApp.startGame(true);
        List<Object> published = new CopyOnWriteArrayList<>();
        EventBus.subscribe("NET_SET_USERINFO", published::add);
        for (Class<? extends Activity> entry : ENTRIES) {
            published.clear();
            GameUtilModel.USERINFO info = new GameUtilModel.USERINFO();
            CWeiXin.getInstance().getSnsUserInfo(info);
            WeChatApp.answer(entry, authAnswer(authRequest("getSnsUserInfo@"), BaseResp.ErrCode.ERR_OK, "abc"));
            WeChatApp.await(() -> !published.isEmpty());
            // The published object is the very USERINFO passed in, filled from the code: abc gives
            // wx_abc and an avatar path ending in abc.jpg.
            assertSame(info, published.get(0));
            assertEquals("weixin", info.platform);
            assertEquals("wx_abc", info.name);
            assertTrue(info.headurl, info.headurl.endsWith("/avatar/abc.jpg"));
            assertEquals("2", info.sex);
        }
        // User info never reports to the login listeners.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void deniedCancelledOrRefusedUserInfoTellsItsCallback() throws Exception {
        WeChatApp.startGame(true);
        List<String> told = new CopyOnWriteArrayList<>();
        GameUtilModel.USERINFO info = new GameUtilModel.USERINFO();
        // Each call records the code joined to the message, such as 1 followed by the denial text.
        info.callback = (code, msg) -> told.add(code + msg);
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            CWeiXin.getInstance().getSnsUserInfo(info);
            WeChatApp.answer(ENTRIES.get(1), authAnswer(authRequest("getSnsUserInfo@"), errCode, null));
        }
        assertEquals(List.of("1授权失败", "1用户取消"), told);
        for (Class<? extends Activity> entry : ENTRIES) {
            told.clear();
            CWeiXin.getInstance().getSnsUserInfo(info);
            WeChatApp.answer(entry, authAnswer(authRequest("getSnsUserInfo@"), BaseResp.ErrCode.ERR_OK, ""));
            WeChatApp.await(() -> !told.isEmpty());
            // A code the server refuses reports the same code and message as a denial.
            assertEquals(List.of("1授权失败"), told);
        }
        assertTrue(heard.isEmpty());
    }
}
