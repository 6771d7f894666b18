/*
 * Stand-in for the web-app engine's activity base for native pages: sendEventToHtml5 hands a
 * named event for the app's pages to the host.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;

import org.json.JSONObject;

public class ExternalActivity extends Activity {
    /** Where the host takes the events sent to the pages. */
    public interface Events {
        void event(String name, JSONObject data);
    }

    private static Events events;

    public static void setEvents(Events host) {
        events = host;
    }

    public void sendEventToHtml5(String eventName, JSONObject data) {
        if (events != null) {
            events.event(eventName, data);
        }
    }
}
