/* Stand-in for the Brightcove player SDK (not served): a video, known by its id. */
package com.brightcove.player.model;

public class Video {
    private final String id;

    public Video(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
