/*
 * Starts EnterActivity from the receiver's Context, passing on the tapped notification's key.
 */
package com.alritra.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the tap on a posted notification and opens the game with the notification's key.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, EnterActivity.class);
        // A receiver is not an activity, so starting one from its Context needs a new task.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start.putExtra("key", intent.getStringExtra("key"));
        context.startActivity(start);
    }
}
