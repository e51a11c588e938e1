/* Stand-in for the YouTube Android Player API (not served): type level only, see YouTubePlayerSupportFragment. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
