/* Stand-in for android-youtube-player (served versions lack the called members): player states and errors. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {
    /**
     * Lacks the library's UNKNOWN and VIDEO_CUED states.
     */
    public enum PlayerState { UNSTARTED, BUFFERING, PLAYING, PAUSED, ENDED }

    public enum PlayerError { INVALID_PARAMETER_IN_REQUEST }
}
