/*
 * Tests Sys against a started game: the format helpers, the version and memory readings, the daily
 * meal-time alarms and their notices. The alarm tests move the default time zone so that the
 * current local hour is a chosen one, and restoreZone puts the original zone back after each test.
 */
package com.nornemex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.cgamex.usdk.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SysTest {

    private static final TimeZone ZONE = TimeZone.getDefault();
    private AppActivity activity;
    private long now;

    @Before
    public void startGame() {
        activity = GameProcess.start();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void sprintfFormatsTheArgumentsGiven() {
        assertEquals("go", Sys.SysSprintf("go", -9199, -9199, -9199));
        assertEquals("3", Sys.SysSprintf("%d", 3, -9199, -9199));
        assertEquals("3/4", Sys.SysSprintf("%d/%d", 3, 4, -9199));
        assertEquals("3/4/5", Sys.SysSprintf("%d/%d/%d", 3, 4, 5));

        StringBuffer buffer = new StringBuffer("score ");
        Sys.sprintf(buffer, "%d/%d", 3, 4);
        assertEquals("score 3/4", buffer.toString());
    }

    @Test
    public void getVersionIsTheManifestsOrV10WhenTheLookupFails() {
        assertEquals("1.0.0", Sys.getVersion());
        // With no shared activity the lookup fails and the fallback is returned; the next start
        // sets shareApp again.
        AppActivity.shareApp = null;
        assertEquals("v1.0", Sys.getVersion());
    }

    @Test
    public void getmemTOLALIsMemTotalInKb() throws Exception {
        Matcher total = Pattern.compile("MemTotal:\\s+(\\d+) kB")
                .matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        assertTrue(total.find());
        assertEquals(Long.parseLong(total.group(1)), Sys.getmemTOLAL());
    }

    @Test
    public void getmemUNUSEDIsAvailableMemoryInKb() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 512L * 1024 * 1024;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        // 512 MiB of free memory is 536870912 bytes, which Sys reports as 524288 kB.
        assertEquals(512L * 1024, Sys.getmemUNUSED());
    }

    private ShadowAlarmManager.ScheduledAlarm notifyAt(int localHour) {
        // now is taken before startNotify, so assertAlarmAt can rebuild the expected time from the
        // same moment.
        now = System.currentTimeMillis();
        int utcHour = (int) (now / 3600000 % 24);
        // Sets a whole-hour GMT offset that makes the local hour equal localHour: at 22:xx UTC,
        // localHour 8 gives (8 - 22 + 24) % 24 = 10, so GMT+10, where it is 08:xx the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + ((localHour - utcHour + 24) % 24)));
        Sys.startNotify();
        return shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private void assertAlarmAt(int hour, int days, ShadowAlarmManager.ScheduledAlarm alarm) {
        // The seconds of the time of the call carry over.
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(now);
        // The day is added before the hour is set, so at 20:xx the expected time is 12:00
        // tomorrow; with now at 08:37:15 and days 0 it is 12:00:15 today.
        expected.add(Calendar.DAY_OF_MONTH, days);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime, 1000);
    }

    private static String receiver(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void startNotifySetsTheNextLunchOrDinnerAlarm() {
        // At 08:xx the alarm is today's 12:00 for the noon receiver, at 14:xx today's 18:00 for
        // the night receiver, and at 20:xx tomorrow's 12:00 for the noon receiver.
        ShadowAlarmManager.ScheduledAlarm morning = notifyAt(8);
        assertAlarmAt(12, 0, morning);
        assertEquals(Sys.alarmreceiver_noon.class.getName(), receiver(morning));

        ShadowAlarmManager.ScheduledAlarm afternoon = notifyAt(14);
        assertAlarmAt(18, 0, afternoon);
        assertEquals(Sys.alarmreceiver_night.class.getName(), receiver(afternoon));

        ShadowAlarmManager.ScheduledAlarm evening = notifyAt(20);
        assertAlarmAt(12, 1, evening);
        assertEquals(Sys.alarmreceiver_noon.class.getName(), receiver(evening));
    }

    private ShadowNotificationManager notices() {
        return shadowOf(activity.getApplicationContext().getSystemService(NotificationManager.class));
    }

    @Test
    public void theAlarmPostsTheNoticeOnlyWhenTheGameIsNotRunning() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = notifyAt(8);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Firing while shareApp is set, as when the game is running, posts nothing.
        assertEquals(0, notices().size());

        AppActivity.shareApp = null;
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // With shareApp cleared, the noon alarm posts notice id 1 with the lunch-time text.
        Notification notice = notices().getNotification(1);
        assertEquals(R.drawable.cgx_btn_blue_normal, notice.icon);
        assertEquals("开饭啦！豪华午餐时间到！", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void clearNotifyCancelsEveryNotice() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        Sys.clearNotify();
        assertEquals(0, shadowOf(manager).size());
    }
}
