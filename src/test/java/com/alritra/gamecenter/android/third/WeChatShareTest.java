/*
 * Checks what CWeiXin hands to WeChat for web-page, picture and mini-program shares and for a
 * friend's help to pay, by reading each request back from WeChatApp. It also checks what the
 * game's WeChat entry activities do with WeChat's answers and incoming messages. Thumbnails are
 * decoded so their pixel sizes can be checked, and pictures are written as PNG files of seeded
 * noise. Tests that check failures register a WeChat callback that stores only the result codes in
 * told.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.mahjong.main.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shares, mini programs, a friend's help to pay, and WeChat's messages that open the game. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
    /**
     * Result codes from the WeChat callback, in the order they arrive.
     */
    private final List<Integer> told = new CopyOnWriteArrayList<>();

    /**
     * Decodes the next request given to WeChat. Call it only after a share that is expected to
     * send one.
     */
    private static SendMessageToWX.Req sent() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(WeChatApp.nextRequest());
        return req;
    }

    /**
     * Rebuilds the thumbnail bitmap from its bytes so that tests can check its width and height.
     */
    private static Bitmap thumb(SendMessageToWX.Req req) {
        return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    }

    /** A picture file of noise, which compresses badly. */
    private static String picture(int width, int height) throws Exception {
        // Every pixel gets full alpha and a random colour. Seed 1 makes each file identical from
        // run to run, and the noise keeps PNG from shrinking it much.
        int[] pixels = new int[width * height];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        // The share methods take the picture as a path, so it is written to a temporary PNG file.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void webPageGoesToTimelineOrSessionWithASmallThumbnail() throws Exception {
        WeChatApp.startGame(true);
        CWeiXin weiXin = CWeiXin.getInstance();
        // Scene 0 goes to the timeline and scene 1 to a chat. With no path given, the thumbnail is
        // made from the drawable and is 48 pixels wide.
        assertTrue(weiXin.SendApp("Title", "Des", R.drawable.icon, "http://game.example/page", 0, null));
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://game.example/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals("Des", req.message.description);
        assertEquals(48, thumb(req).getWidth());

        // With resource id 0 and a path, the thumbnail comes from the 200x100 picture and is again
        // 48 wide. SendPicToWeChat makes the same picture 96x48.
        assertTrue(weiXin.SendApp("Title", "Des", 0, "http://game.example/page", 1, picture(200, 100)));
        req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(48, thumb(req).getWidth());

        // A path that does not exist returns false and sends nothing.
        assertFalse(weiXin.SendApp("Title", "Des", 0, "http://game.example/page", 1, "/no/such.png"));
        assertNull(WeChatApp.nextRequest());
    }

    @Test
    public void pictureThumbnailHasAShortSideOf48AndFailuresTellTheGame() throws Exception {
        SDKCallBacks.getIns().setWeixinCallBack((code, msg) -> told.add(code));
        WeChatApp.startGame(true);
        // A 200x100 picture gives a 96x48 thumbnail: the short side, 100, becomes 48, a scale of
        // 0.48, so the long side of 200 becomes 96.
        assertTrue(CWeiXin.getInstance().SendPicToWeChat("t", "d", 0, picture(200, 100), 0));
        SendMessageToWX.Req req = sent();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(48, thumb(req).getHeight());
        assertEquals(96, thumb(req).getWidth());

        // A missing file is told as -3. After uninstall, a valid picture is told as -2, giving the
        // two codes the last line expects, in that order.
        assertFalse(CWeiXin.getInstance().SendPicToWeChat("/no/such.png", 1));
        WeChatApp.uninstall();
        assertFalse(CWeiXin.getInstance().SendPicToWeChat(picture(10, 10), 1));
        assertEquals(List.of(-3, -2), told);
    }

    @Test
    public void shareResultReachesTheGameAndClosesTheActivity() throws Exception {
        SDKCallBacks.getIns().setWeixinCallBack((code, msg) -> told.add(code));
        WeChatApp.startGame(true);
        // Each entry activity passes the share answer on and finishes. The user-cancel code
        // reaches the game once per entry, hence the two -2s.
        for (Class<? extends Activity> entry : WeChatLoginTest.ENTRIES) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            assertTrue(WeChatApp.answer(entry, resp).get().isFinishing());
        }
        assertEquals(List.of(-2, -2), told);
    }

    @Test
    public void miniProgramShareCarriesACoverUnder128KOrIsNotSentWithoutOne() throws Exception {
        WeChatApp.startGame(true);
        // A 400x400 noise picture has 160,000 pixels of three colour bytes, about 480,000 bytes,
        // so the cover passes the 128 KB check only if it was reduced. Type 2 and the old web-page
        // URL are passed through unchanged.
        CWeiXin.getInstance().ShareWXMiniProgram("http://game.example/old", 2, "gh_0123", "pages/room?id=7",
                "Join", "A table is waiting", picture(400, 400));
        SendMessageToWX.Req req = sent();
        WXMiniProgramObject program = (WXMiniProgramObject) req.message.mediaObject;
        // Only prefixes are checked, so the user name and path may carry more after them.
        assertTrue(program.userName.startsWith("gh_0123"));
        assertTrue(program.path.startsWith("pages/room"));
        assertEquals(2, program.miniprogramType);
        assertEquals("http://game.example/old", program.webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.thumbData.length < 128 * 1024);

        // A drawable id written as a string is accepted as the cover. A missing file or an empty
        // string sends nothing.
        CWeiXin.getInstance().ShareWXMiniProgram("u", 0, "gh_0123", "p", "t", "d", String.valueOf(R.drawable.icon));
        assertTrue(sent().message.thumbData.length > 0);
        for (String noCover : new String[]{"/no/such.png", ""}) {
            CWeiXin.getInstance().ShareWXMiniProgram("u", 0, "gh_0123", "p", "t", "d", noCover);
            assertNull(WeChatApp.nextRequest());
        }
    }

    @Test
    public void miniProgramLaunchReachesWeChatAndItsAnswerClosesTheActivity() throws Exception {
        WeChatApp.startGame(true);
        CWeiXin.getInstance().LaunchMiniProgram("gh_0123", "pages/room", 1);
        // Launches are recorded as string arrays. Entries 1 to 3 hold the user name, the path and
        // the type, with the type as text.
        String[] launch = WeChatApp.miniProgramLaunches.get(0);
        assertEquals("gh_0123", launch[1]);
        assertEquals("pages/room", launch[2]);
        assertEquals("1", launch[3]);
        for (Class<? extends Activity> entry : WeChatLoginTest.ENTRIES) {
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            resp.extMsg = "back from the mini program";
            // An answer from the mini program also finishes each entry activity.
            assertTrue(WeChatApp.answer(entry, resp).get().isFinishing());
        }
    }

    @Test
    public void helpPaySendsAWebPageToAChat() throws Exception {
        WeChatApp.startGame(true);
        // A null argument still sends a web page to a chat.
        CWeiXin.getInstance().helpPay(null);
        SendMessageToWX.Req req = sent();
        assertTrue(req.message.mediaObject instanceof WXWebpageObject);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void weChatMessageOpensTheGameWithItsExtInfo() throws Exception {
        WeChatApp.startGame(true);
        for (Class<? extends Activity> entry : WeChatLoginTest.ENTRIES) {
            WXAppExtendObject extend = new WXAppExtendObject();
            extend.extInfo = "room=42";
            // The request is written into Bundle fields and delivered along with the show-message
            // command type.
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.message = new WXMediaMessage(extend);
            Bundle fields = new Bundle();
            req.toBundle(fields);
            assertTrue(WeChatApp.deliver(entry, fields, ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX).get().isFinishing());
            Intent started = shadowOf(WeChatApp.app()).getNextStartedActivity();
            // Both entry activities start the same EnterActivity, named here by string, and pass
            // extInfo on as the app-parameter extra.
            assertEquals("com.alritra.main.EnterActivity", started.getComponent().getClassName());
            assertEquals("room=42", started.getStringExtra("app-parameter"));
        }
    }
}
