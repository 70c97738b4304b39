/*
 * Gives tests a freshly started game and the calls its native side received, read from
 * "native"-tagged log lines.
 */
package com.nornemex.api;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as a new process would, and reads what its native side was told. */
public class GameProcess {

    public static AppActivity start() {
        // The camera singleton lives as long as the process; Robolectric keeps it between tests.
        ReflectionHelpers.setStaticField(CameraViewSupport.class, "mInstance", null);
        return Robolectric.setupActivity(AppActivity.class);
    }

    public static List<String> nativeCalls(String name) {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native")) {
            // Matches the name plus "(", so that asking for ShareCB does not also pick up a call
            // whose name merely starts with ShareCB.
            if (item.msg.startsWith(name + "(")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }
}
