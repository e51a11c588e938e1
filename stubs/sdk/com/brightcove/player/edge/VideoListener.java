/* Stand-in for the Brightcove player SDK (not served): result of Catalog.findVideoByID. */
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);
}
