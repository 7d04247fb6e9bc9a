/*
 * Sends Unity commands to a Device and checks their effects on Android services rather than on
 * replies. Notification posts and cancels are read from the NotificationManager, alarms through
 * ShadowAlarmManager, and process death through ShadowProcess. Firebase events are read as
 * ShadowLog entries tagged FirebaseAnalytics. Unlike the other tests, setUp sends no ChannelInit,
 * so the server's request list starts empty. Delayed pushes are checked by advancing device time
 * with waitSeconds.
 */
package com.weltador.game.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Calendar;
import java.util.List;

/**
 * The Unity commands NutsLogic serves without the SDK's server: pushes, restart, Firebase events
 * and malformed commands.
 */
@RunWith(RobolectricTestRunner.class)
public class NutsLogicTest {
    private Device device;
    private NotificationManager notifications;
    /**
     * The shadow view of the alarm service, read for scheduled alarms, their trigger times and
     * repeat intervals.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        device = Device.start();
        notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /**
     * delay is spliced in raw, so a number gives a numeric delayTime in seconds, and a quoted
     * string such as "\"soon\"" gives a mistyped one.
     */
    private static String push(int id, String title, String delay) {
        return "{\"cmd\":\"NativeCommand.AddOncePush\",\"params\":{\"notifiId\":" + id + ",\"notifiTitle\":\"" + title
                + "\",\"notifiText\":\"text " + id + "\",\"delayTime\":" + delay + "}}";
    }

    @Test
    public void oncePushPostsItsNotificationWhenDueAndItsTapOpensTheGame() {
        device.command(push(7, "Energy", "3"));
        device.waitSeconds(2);
        // Two seconds into a three-second delay nothing is posted yet; the next two seconds pass
        // the due time.
        assertEquals(0, notifications.getActiveNotifications().length);
        device.waitSeconds(2);
        Notification n = shadowOf(notifications).getNotification(7);
        assertEquals("Energy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text 7", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.app_icon, n.getSmallIcon().getResId());
        // The content intent targets UnityPlayerActivity, so tapping the notification opens the
        // game.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void repeatPushFiresDailyAtTheGivenTime() {
        device.command("{\"cmd\":\"NativeCommand.AddRepeatPush\",\"params\":{\"notifiId\":3,\"notifiTitle\":\"Daily\","
                + "\"notifiText\":\"gift\",\"hourParam\":20,\"minuteParam\":30}}");
        // The first scheduled alarm is the repeat push's, and it repeats every INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger is the next 20:30 after now. At 21:00 it is 20:30 tomorrow, and at 19:00 it
        // is 20:30 today, so it falls within one day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void removeCommandsCancelTheAlarmOrTheNotifications() {
        device.command(push(1, "One", "1")).command(push(2, "Two", "1")).command(push(3, "Three", "1"));
        // Removing id 3 before its one-second delay ends cancels its alarm, so only notifications
        // 1 and 2 appear.
        device.command("{\"cmd\":\"NativeCommand.RemoveOnecePushID\",\"params\":{\"notifiId\":3}}");
        device.waitSeconds(2);
        assertEquals(2, notifications.getActiveNotifications().length);
        assertNull(shadowOf(notifications).getNotification(3));

        // RemoveNotifiId clears a notification that is already posted, leaving only id 2.
        device.command("{\"cmd\":\"NativeCommand.RemoveNotifiId\",\"params\":{\"notifiId\":1}}");
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, notifications.getActiveNotifications().length);

        device.command("{\"cmd\":\"NativeCommand.RemoveAllNotification\",\"params\":{}}");
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void restartRelaunchesTheLaunchActivityAndEndsTheProcess() throws Exception {
        UnityPlayerActivity first = device.unity;
        device.command("{\"cmd\":\"NativeCommand.RestartApp\",\"params\":{}}");
        // The kill happens off this thread, so the test polls for up to 100 × 20 ms = 2 seconds of
        // real time.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        device.settle();
        assertTrue(first.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(device.front() instanceof UnityPlayerActivity);
        assertTrue(device.front() != first);
        // The relaunch intent carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((device.front().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void firebaseCommandsLogTheirEvents() {
        // Clearing earlier logs makes the three entries read below come from exactly these
        // commands.
        ShadowLog.clear();
        device.command("{\"cmd\":\"NativeCommand.FireBaseLevelUpEvent\",\"params\":{\"user_name\":\"Ann\",\"user_level\":12}}");
        device.command("{\"cmd\":\"NativeCommand.FireBaseGuidBeginEvent\",\"params\":{}}");
        device.command("{\"cmd\":\"NativeCommand.FireBaseGuidEndEvent\",\"params\":{}}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(3, logs.size());
        assertTrue(logs.get(0).msg.startsWith("event level_up"));
        // user_name and user_level become the level_up event's character and level parameters.
        assertTrue(logs.get(0).msg.contains("character=Ann"));
        assertTrue(logs.get(0).msg.contains("level=12"));
        assertEquals("event tutorial_begin", logs.get(1).msg);
        assertEquals("event tutorial_complete", logs.get(2).msg);
    }

    @Test
    public void commandsWithMissingOrMistypedParamsAreDropped() {
        // Each command breaks one rule: ChannelInit lacks params, delayTime is a string, the
        // Firebase command lacks params, and the last one has no cmd.
        device.command("{\"cmd\":\"NativeCommand.ChannelInit\"}");
        device.command(push(5, "Late", "\"soon\""));
        device.command("{\"cmd\":\"NativeCommand.FireBaseGuidBeginEvent\"}");
        device.command("{\"params\":{}}");
        device.waitSeconds(2);
        // None of them may reply, contact the server, schedule an alarm, log an event or finish
        // the activity.
        assertTrue(device.replies.isEmpty());
        assertTrue(device.server.requests.isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertFalse(device.unity.isFinishing());
    }
}
