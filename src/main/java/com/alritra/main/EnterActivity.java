/*
 * Sets the SDK's activity before anything else in onCreate, so toasts, resource lookups and
 * notifications that go through SDKWrapper find it.
 */
package com.alritra.main;

import android.app.Activity;
import android.os.Bundle;

import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

/**
 * The app's start: hands itself to the game SDK and registers the app with WeChat. The game's
 * engine, which would draw the game here, is not part of this project.
 */
public class EnterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().setAct(this);
        new CWeiXin(this);
        // The key extra is the one NotificationReceiver adds when a notification is tapped; both
        // extras are null on a plain launch.
        SDKLog.i("started with app-parameter: " + getIntent().getStringExtra("app-parameter")
                + ", notification key: " + getIntent().getStringExtra("key"));
    }
}
