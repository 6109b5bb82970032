// Stand-in for the Flurry analytics SDK's FlurryAgent, which sends events to Flurry's servers in a
// real build. A small in-memory replacement: it keeps the events (with their parameters, as
// strings), the timed events and when they ended, and the user id, age and gender it is given.
package com.flurry.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event; a timed event is open until endTimedEvent gives it an end time. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params = new HashMap<>();
        public final boolean timed;
        public final long startMillis = System.currentTimeMillis();
        public volatile long endMillis;

        Event(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.timed = timed;
            putAll(this.params, params);
        }
    }

    /** Every event logged, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static volatile String userId;
    public static volatile int age;
    public static volatile byte gender = -1;

    private FlurryAgent() {
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null, false);
    }

    public static void logEvent(String eventName, boolean timed) {
        logEvent(eventName, null, timed);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params, false);
    }

    /**
     * Keeps every parameter and needs no init call, whereas Flurry itself takes at most 10
     * parameters an event.
     */
    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        events.add(new Event(eventName, params, timed));
    }

    public static void endTimedEvent(String eventName) {
        endTimedEvent(eventName, null);
    }

    /** Ends the latest open timed event of this name, adding the given parameters to it. */
    public static void endTimedEvent(String eventName, Map<String, String> params) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                Event event = events.get(i);
                if (event.timed && event.endMillis == 0 && event.name.equals(eventName)) {
                    putAll(event.params, params);
                    event.endMillis = System.currentTimeMillis();
                    return;
                }
            }
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAge(int years) {
        age = years;
    }

    /** 1 = male, 0 = female; -1 until set. */
    public static void setGender(byte value) {
        gender = value;
    }

    // Flurry records parameter values as text, whatever map the caller hands in.
    private static void putAll(Map<String, String> into, Map<?, ?> params) {
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                into.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
    }
}
