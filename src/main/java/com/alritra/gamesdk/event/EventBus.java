/*
 * Keeps a static map from event name to listeners; publish calls them in subscription order on the
 * publishing thread, and does nothing for an event nobody subscribed to.
 */
package com.alritra.gamesdk.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the data of an event to the listeners that subscribed to it.
 */
public class EventBus {

    public interface Listener {
        void onEvent(Object data);
    }

    private static final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public static void subscribe(String event, Listener listener) {
        // computeIfAbsent is atomic on a ConcurrentHashMap, so two first subscribers to an event
        // share one list.
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void publish(String event, Object data) {
        List<Listener> subscribed = listeners.get(event);
        if (subscribed != null) {
            for (Listener listener : subscribed) {
                listener.onEvent(data);
            }
        }
    }
}
