/* Stand-in for the Brightcove player SDK (not served): calls the listeners registered for an event
 * type, in the order they were registered, at once. */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public void on(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void emit(String type) {
        emit(type, new HashMap<>());
    }

    public void emit(String type, Map<String, Object> properties) {
        List<EventListener> list = listeners.get(type);
        if (list == null) return;
        Event event = new Event(type, properties);
        for (EventListener l : new ArrayList<>(list)) l.processEvent(event);
    }
}
