/* Stand-in for the Brightcove player SDK (not served): the videos of a playlist. */
package com.brightcove.player.model;

import java.util.List;

public class Playlist {
    private final List<Video> videos;

    public Playlist(List<Video> videos) {
        this.videos = videos;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
