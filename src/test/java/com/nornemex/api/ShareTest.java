/*
 * Tests Share's calls against a started game: startShare by kind, the mail and URL intents, folder
 * creation and the analytics hand-off, reading started intents and log lines from Robolectric's
 * shadows.
 */
package com.nornemex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private ShadowActivity activity;

    @Before
    public void startGame() {
        AppActivity app = GameProcess.start();
        activity = shadowOf(app);
    }

    private Intent share(int kind) {
        // Only the last argument, the image path, is checked below; it becomes the stream URI.
        Share.startShare(kind, "Look!", "pic.png", "/sdcard/shot.png");
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the share started no activity.
        return activity.getNextStartedActivity();
    }

    @Test
    public void kindTwoSendsToWeiboKindOneToNoneAndTheRestToWechat() {
        Intent weibo = share(2);
        assertEquals(Intent.ACTION_SEND, weibo.getAction());
        assertEquals("com.sina.weibo", weibo.getPackage());
        // The message text is followed directly by a yyyy-MM-dd HH:mm:ss time stamp, with no
        // separator.
        assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT)
                .matches("Look!\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), weibo.getParcelableExtra(Intent.EXTRA_STREAM));

        // Kind 1 starts nothing, while kind 0 goes to the WeChat package.
        assertNull(share(1));
        assertEquals("com.tencent.mm", share(0).getPackage());
        // Only the two shares that started an activity report ShareCB, in the order they were
        // called.
        assertEquals(List.of("ShareCB(2)", "ShareCB(0)"), GameProcess.nativeCalls("ShareCB"));
    }

    @Test
    public void sendMailOffersAMailToTheAddressUnderItsSubject() {
        Share.sendMail("help@example.com", "Bug", "It froze.");
        // No looper run is needed: the call starts the chooser directly.
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Bug", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is followed by <br>-separated details, one of them the manifest's version,
        // 1.0.0.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("It froze.<br>"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("<br>GameVersion:1.0.0<br>"));
    }

    @Test
    public void sendUrlViewsTheUrl() {
        Share.sendUrl("https://example.com/news");
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
    }

    @Test
    public void createpathmkdirsMakesTheFolderAndItsParents() {
        File dir = new File(AppActivity.getContext().getFilesDir(), "a/b/c");
        // Creates all three levels, so missing parents are made as well.
        Share.createpathmkdirs(dir.getPath());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void countDataHandsTheEventToTheAnalyticsService() {
        Share.CountData("level_end", "score", 42);
        // The key and value reach the stub as a one-entry map, which its log line prints as
        // {score=42}.
        assertEquals("level_end {score=42}", ShadowLog.getLogsForTag("analytics").get(0).msg);
    }
}
