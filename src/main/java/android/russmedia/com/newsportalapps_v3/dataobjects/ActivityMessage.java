/*
 * Serializable so it can travel as an intent extra. The type and the text are fixed at
 * construction, and only the text has a getter.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.io.Serializable;

/**
 * A message one screen hands to the next one in its intent (RMActivity.addActivityMessage), e.g. the
 * reason a login is asked for.
 */
public class ActivityMessage implements Serializable {

    /**
     * The severity levels a message can carry.
     */
    public enum MESSAGE_TYPE {INFO, WARNING, ERROR}

    private final MESSAGE_TYPE type;
    private final String message;

    public ActivityMessage(MESSAGE_TYPE type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
