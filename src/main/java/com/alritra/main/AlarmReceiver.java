/*
 * Turns an alarm broadcast into a status-bar notification. The notification's title and text are
 * both the "content" extra. Tapping it fires a broadcast to NotificationReceiver that carries the
 * same "key" extra. Once the notification is posted, that key is removed from NotificationCenter's
 * map.
 */
package com.alritra.main;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alritra.mahjong.main.R;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    public AlarmReceiver() {
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == "notification_alarm_action") {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String content = intent.getStringExtra("content");
            String key = intent.getStringExtra("key");

            Log.e(TAG, "receive alarm with key" + key + " content: "+content);
            //点击后的跳转
            Intent intentClick = new Intent(context, NotificationReceiver.class);
            //此参数可用getintent().getstringExtral("")获得
            intentClick.setAction("notification_notification_action");
            intentClick.putExtra("key", key);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending broadcast and
            // overwrites its extras. After two alarms, a tap delivers the second alarm's key.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
                    .setContentTitle(content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText(content)
                    .setContentIntent(pendingIntent).getNotification();

            // The fixed id 1 makes each new alarm replace the notification already on screen
            // instead of adding another one.
            nm.notify(1,notification);
            NotificationCenter.getInstance().removeFromMap(key);
        }
    }
}
