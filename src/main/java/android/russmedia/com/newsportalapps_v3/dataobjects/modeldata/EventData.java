/*
 * Immutable event record tagged with the sending page's number, so one receiver can tell which
 * page an event came from. The payload stays unparsed JSON text.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects.modeldata;

/**
 * An event a page sends to its activity: eventType 1 refresh, 2 track, 4 list loaded, 5 next page
 * loaded; eventData is the JSON text that goes with it (or null).
 */
public class EventData {
    private final int onPage;
    private final int eventType;
    private final String eventData;

    public EventData(int onPage, int eventType, String eventData) {
        this.onPage = onPage;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public int getOnPage() {
        return onPage;
    }

    public int getEventType() {
        return eventType;
    }

    public String getEventData() {
        return eventData;
    }
}
