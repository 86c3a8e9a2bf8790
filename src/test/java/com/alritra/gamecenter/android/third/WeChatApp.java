/*
 * Builds a fake WeChat in Robolectric's package manager and talks to the game through intents.
 * startGame brings up the GameServer, installs the fake package when asked and creates
 * EnterActivity. Tests then read what the game sent with nextRequest, reply with answer or
 * deliver, and pump the main looper with await until server replies land. The refresh token is
 * read and written straight in shared preferences, and mini program launches are caught by a small
 * content provider.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alritra.mahjong.main.R;
import com.alritra.main.EnterActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Test helper that plays the WeChat app, which no machine here has: it installs it as the WeChat
 * open SDK recognises it, reads the requests the SDK sends it, and answers through the app's wxapi
 * activities. It also starts the game as its launcher would, with the server stand-in running.
 */
public class WeChatApp {
    static final String PACKAGE = "com.tencent.mm";
    /**
     * The same number goes into the package's metadata and into every answer's version and
     * checksum, so the two stay matched.
     */
    static final int SDK_VERSION = 638058496;
    /** The selection args of each mini program launch that reached WeChat. */
    static final List<String[]> miniProgramLaunches = new ArrayList<>();
    /**
     * Created lazily and kept across calls; stopServer clears it so the next server() starts a
     * fresh one.
     */
    private static GameServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static GameServer server() throws IOException {
        if (server == null) {
            server = new GameServer(app().getString(R.string.ty_server_url));
        }
        return server;
    }

    static void stopServer() {
        // Needs a running server. With it stopped the server URL no longer answers, which is how
        // tests get a network failure.
        server.stop();
        server = null;
    }

    /** Starts the game, with WeChat installed first when asked. */
    public static EnterActivity startGame(boolean weChatInstalled) throws Exception {
        server();
        // As on a device: a file that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Installing before the activity is built means everything its onCreate does already finds
        // WeChat.
        if (weChatInstalled) {
            install();
        }
        return Robolectric.buildActivity(EnterActivity.class).setup().get();
    }

    private static void install() throws Exception {
        // The signature comes from the SDK's own WX_APP_SIGNATURE field, so the package carries
        // the same signature string the SDK holds.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", SDK_VERSION);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayUI");
        shadowOf(app().getPackageManager()).installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER filter lets a launch intent for the package
        // resolve.
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".LauncherUI");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Cleared on each install, so a test sees only its own launches.
        miniProgramLaunches.clear();
        // Registers the provider under that authority, so queries there land in
        // MiniProgramProvider.
        Robolectric.setupContentProvider(MiniProgramProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The fields of the next request that the SDK sent to WeChat, or null when none was. */
    public static Bundle nextRequest() {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // one; a request to any other package fails the assertion.
        Intent sent = shadowOf(app()).getNextStartedActivity();
        if (sent == null) {
            return null;
        }
        assertEquals(PACKAGE, sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat answers: starts the activity with the answer's fields, as WeChat does. */
    static <T extends Activity> ActivityController<T> answer(Class<T> activity, BaseResp resp) {
        Bundle fields = new Bundle();
        // toBundle writes the response's fields, and getType supplies the command number.
        resp.toBundle(fields);
        return deliver(activity, fields, resp.getType());
    }

    static <T extends Activity> ActivityController<T> deliver(Class<T> activity, Bundle fields, int command) {
        String content = "weixin://answer";
        Intent intent = new Intent(app(), activity);
        intent.putExtras(fields);
        intent.putExtra("_wxapi_command_type", command);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", SDK_VERSION);
        intent.putExtra("_mmessage_appPackage", PACKAGE);
        // The checksum is computed from the same content, version and package sent above, so
        // changing one of them here means passing the same value to it.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, SDK_VERSION, PACKAGE));
        // setup runs the activity through creation to resume, so its handling of the intent is
        // done when this returns.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Runs the main thread's work until done holds, as answers from the server come back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up with a failed assertion after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping lets ServerRequest's background thread finish; idling then runs the answers
            // it posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void uninstall() {
        shadowOf(app().getPackageManager()).deletePackage(PACKAGE);
    }

    private static final String TOKEN_KEY = "_refresh_token";

    static String storedToken() {
        // The preferences file is named after the package and the key is the clientId string plus
        // _refresh_token; an absent token reads as empty.
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE)
                .getString(app().getString(R.string.alritra_clientId) + TOKEN_KEY, "");
    }

    static void storeToken(String token) {
        // commit writes synchronously, so a read right after sees the new token.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(app().getString(R.string.alritra_clientId) + TOKEN_KEY, token).commit();
    }

    /** WeChat's side of a mini program launch. */
    public static class MiniProgramProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Records the launch's selection args; returning no cursor is all this side does.
            miniProgramLaunches.add(selectionArgs);
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
