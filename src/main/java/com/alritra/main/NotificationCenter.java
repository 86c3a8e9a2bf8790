/*
 * Keeps one shared scheduler that sets an RTC_WAKEUP alarm per key, aimed at AlarmReceiver with
 * the key and content, and records each scheduled key with its content in a synchronized map. It
 * uses SDKWrapper's activity as its Context, so that must be set first. removeFromMap only forgets
 * a key here; it does not touch the alarm.
 */
package com.alritra.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Schedules the game's local notifications, which AlarmReceiver posts when their time comes.
 */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    /** The keys of the scheduled alarms, with their content. */
    private final Map<String, String> scheduled = Collections.synchronizedMap(new HashMap<>());

    public static NotificationCenter getInstance() {
        return instance;
    }

    /**
     * Posts content at triggerAtMillis (wall-clock time). A second notification under the same key
     * replaces the first.
     */
    public void addNotification(String key, String content, long triggerAtMillis) {
        Context context = SDKWrapper.getInstance().getAct();
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("notification_alarm_action");
        // The key in the data makes one PendingIntent per key, so a new one under a key updates it.
        intent.setData(Uri.fromParts("notification", key, null));
        intent.putExtra("key", key);
        intent.putExtra("content", content);
        // Request code 0 is shared by all keys; the data Uri alone tells them apart, and
        // FLAG_UPDATE_CURRENT writes the new content into an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        scheduled.put(key, content);
    }

    public Set<String> getScheduledKeys() {
        // A live read-only view that follows later adds and removes.
        return Collections.unmodifiableSet(scheduled.keySet());
    }

    public void removeFromMap(String key) {
        scheduled.remove(key);
    }
}
