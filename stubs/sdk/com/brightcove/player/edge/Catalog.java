/* Stand-in for the Brightcove player SDK (not served): a catalog without network. It answers on the
 * main looper from the id alone: a video id gives that video, a playlist id a playlist holding one
 * video with the same id. */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Video;

import java.util.Collections;

public class Catalog {
    private final Handler main = new Handler(Looper.getMainLooper());

    private Catalog() {
    }

    public void findPlaylistByID(String playlistId, PlaylistListener listener) {
        main.post(() -> listener.onPlaylist(new Playlist(Collections.singletonList(new Video(playlistId)))));
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        main.post(() -> listener.onVideo(new Video(videoId)));
    }

    public static class Builder {
        /**
         * The account id, base URL and policy key are all ignored in this stub, whereas
         * Brightcove's catalog builds its requests from them.
         */
        public Builder(EventEmitter emitter, String accountId) {
        }

        public Builder setBaseURL(String baseUrl) {
            return this;
        }

        public Builder setPolicy(String policyKey) {
            return this;
        }

        public Catalog build() {
            return new Catalog();
        }
    }
}
