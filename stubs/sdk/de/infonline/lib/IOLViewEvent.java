/* Stand-in for the INFOnline IOL SDK (not served): a view event with its category and comment. */
package de.infonline.lib;

public class IOLViewEvent {
    final IOLViewEventType type;
    final String category;
    final String comment;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }

    public enum IOLViewEventType {
        Appeared
    }
}
