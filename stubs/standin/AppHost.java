/*
 * STAND-IN host: Android's place is taken by Robolectric, which runs the app's start,
 * EnterActivity, with the login and order server's stand-in (GameServer) running, and prints
 * what it set up. No WeChat app is installed here. README's start command runs it.
 */
package standin;

import android.app.Application;

import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.mahjong.main.R;
import com.alritra.main.EnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        String serverUrl = app.getString(R.string.ty_server_url);
        GameServer server = new GameServer(serverUrl);
        try {
            EnterActivity game = Robolectric.buildActivity(EnterActivity.class).setup().get();
            SDKWrapper sdk = SDKWrapper.getInstance();
            System.out.println("started: " + game.getComponentName().flattenToShortString()
                    + "\ngame SDK holds the activity: " + (sdk.getAct() == game)
                    + "\nWXAPPID: " + sdk.getStringData("WXAPPID") + ", client id: " + sdk.getClientId()
                    + "\nCWeiXin: " + (CWeiXin.getInstance() != null ? "created" : "missing")
                    + "\nlogin and order server stand-in: " + serverUrl);
        } finally {
            server.stop();
        }
    }
}
