/*
 * Stand-in for the game's analytics service, which can't be had here: the one call that
 * Share.CountData makes. It logs the event through android.util.Log (tag "analytics") instead of
 * sending it.
 */
package analytics;

import android.util.Log;

import java.util.Map;

public class GameAnalytics {

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        Log.i("analytics", eventId + " " + eventData);
    }
}
