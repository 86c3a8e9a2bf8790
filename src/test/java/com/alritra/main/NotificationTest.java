/*
 * Schedules notifications through NotificationCenter, fires the earliest alarm with Robolectric's
 * alarm-manager shadow, and checks both the notification that is posted and the activity its tap
 * opens. Scheduling is keyed: a second notification under the same key replaces the first, and
 * firing one removes its key from the scheduled set.
 */
package com.alritra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alritra.gamecenter.android.third.WeChatApp;
import com.alritra.mahjong.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = WeChatApp.app();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void alarmPostsTheNotificationAndItsTapOpensTheGame() throws Exception {
        WeChatApp.startGame(false);
        // Drops activities started during startGame, so the next started activity read later is
        // the one the tap opened.
        shadowOf(app).clearNextStartedActivities();
        long now = System.currentTimeMillis();
        // The two calls under "daily" leave one alarm for it, at now + 2000, so the three calls
        // schedule only two alarms.
        NotificationCenter.getInstance().addNotification("daily", "old text", now + 1000);
        NotificationCenter.getInstance().addNotification("daily", "Your daily gift", now + 2000);
        NotificationCenter.getInstance().addNotification("weekly", "Weekly match", now + 3000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The earliest alarm is "daily" at now + 2000, ahead of "weekly" at now + 3000. Idling the
        // main looper lets the fired intent be handled and the notification posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The stored text serves as both title and text, and it is the newer text rather than "old
        // text".
        assertEquals("Your daily gift", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your daily gift", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        assertFalse(NotificationCenter.getInstance().getScheduledKeys().contains("daily"));
        assertTrue(NotificationCenter.getInstance().getScheduledKeys().contains("weekly"));

        // Sending the tap's intent and idling again starts EnterActivity, carrying the
        // notification's key.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("daily", started.getStringExtra("key"));
    }
}
