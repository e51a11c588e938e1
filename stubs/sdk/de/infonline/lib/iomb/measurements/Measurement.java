/* Stand-in for the INFOnline IOMb SDK (not served): sends nothing; every logged event is recorded in
 * loggedEvents() as "<measurement> <event type> <name>". */
package de.infonline.lib.iomb.measurements;

import de.infonline.lib.iomb.IOLViewEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Measurement {
    private static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<>());

    private final String label;

    public Measurement(String label) {
        this.label = label;
    }

    /** What was logged, oldest first; a test may clear it. */
    public static List<String> loggedEvents() {
        return LOGGED;
    }

    public void logEvent(IOLViewEvent event) {
        LOGGED.add(label + " " + event.getType() + " " + event.getName());
    }
}
