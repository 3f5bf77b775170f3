// Stand-in for the Brightcove player SDK (com.brightcove.player.event.EventEmitterImpl).
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Event emitter that calls listeners synchronously, in the order they registered. */
public class EventEmitterImpl implements EventEmitter {
    private static final class Registration {
        final int token;
        final EventListener listener;
        final boolean once;

        Registration(int token, EventListener listener, boolean once) {
            this.token = token;
            this.listener = listener;
            this.once = once;
        }
    }

    private final Map<String, List<Registration>> registrations = new HashMap<>();
    private int nextToken;

    private synchronized int add(String type, EventListener listener, boolean once) {
        List<Registration> list = registrations.get(type);
        if (list == null) {
            list = new ArrayList<>();
            registrations.put(type, list);
        }
        list.add(new Registration(++nextToken, listener, once));
        return nextToken;
    }

    @Override
    public int on(String type, EventListener listener) {
        return add(type, listener, false);
    }

    @Override
    public int once(String type, EventListener listener) {
        return add(type, listener, true);
    }

    @Override
    public synchronized void off(String type, int token) {
        List<Registration> list = registrations.get(type);
        if (list != null) {
            for (Iterator<Registration> it = list.iterator(); it.hasNext(); ) {
                if (it.next().token == token) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public synchronized void off() {
        registrations.clear();
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        List<Registration> targets;
        synchronized (this) {
            List<Registration> list = registrations.get(type);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
            for (Iterator<Registration> it = list.iterator(); it.hasNext(); ) {
                if (it.next().once) {
                    it.remove();
                }
            }
        }
        Event event = new Event(type, properties == null ? Collections.<String, Object>emptyMap() : properties);
        for (Registration registration : targets) {
            registration.listener.processEvent(event);
        }
    }
}
