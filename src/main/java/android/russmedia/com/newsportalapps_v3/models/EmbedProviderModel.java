/*
 * Immutable pair of a consent key and a display name; it is Serializable, so it can be put into an
 * Intent or a Bundle.
 */
package android.russmedia.com.newsportalapps_v3.models;

import java.io.Serializable;

/**
 * A provider of embedded content (YouTube, Instagram …) a PUR user can allow: its consent key and
 * its display name.
 */
public class EmbedProviderModel implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String name;

    public EmbedProviderModel(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
