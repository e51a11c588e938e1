/* Stand-in for the INFOnline IOL SDK (not served): sends nothing. One session per type; events
 * logged while the session is initialised and started are recorded in loggedEvents() as
 * "<type> <event type> <category>", so a test can see page views arrive and stop after an opt-out. */
package de.infonline.lib;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class IOLSession {
    private static final Map<IOLSessionType, IOLSession> SESSIONS = new EnumMap<>(IOLSessionType.class);
    private static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<>());

    private final IOLSessionType type;
    private String offerIdentifier;
    private boolean running;

    private IOLSession(IOLSessionType type) {
        this.type = type;
    }

    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        IOLSession session = SESSIONS.get(type);
        if (session == null) {
            session = new IOLSession(type);
            SESSIONS.put(type, session);
        }
        return session;
    }

    /** What was logged, oldest first; a test may clear it. */
    public static List<String> loggedEvents() {
        return LOGGED;
    }

    public synchronized void initIOLSession(Application app, String offerIdentifier, boolean debug,
                                            IOLSessionPrivacySetting privacySetting) {
        // The app, debug and privacySetting arguments are ignored here, so the privacy mode
        // changes nothing, while the real SDK sets its session up with them.
        this.offerIdentifier = offerIdentifier;
    }

    public synchronized void startSession() {
        running = offerIdentifier != null;
    }

    public synchronized void terminateSession() {
        running = false;
    }

    public synchronized void logEvent(IOLViewEvent event) {
        if (running) LOGGED.add(type + " " + event.type + " " + event.category);
    }
}
