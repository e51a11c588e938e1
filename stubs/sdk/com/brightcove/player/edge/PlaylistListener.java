/* Stand-in for the Brightcove player SDK (not served): result of Catalog.findPlaylistByID. */
package com.brightcove.player.edge;

import com.brightcove.player.model.Playlist;

public abstract class PlaylistListener {
    public abstract void onPlaylist(Playlist playlist);
}
