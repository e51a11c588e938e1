/* Stand-in for android-youtube-player (served versions lack the called members): player options.
 * The fields are read by the stand-in YouTubePlayerView. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options;

public class IFramePlayerOptions {
    public final int controls;
    public final int autoplay;
    public final int mute;
    public final String listType;
    public final String list;

    private IFramePlayerOptions(Builder b) {
        controls = b.controls;
        autoplay = b.autoplay;
        mute = b.mute;
        listType = b.listType;
        list = b.list;
    }

    public static class Builder {
        private int controls = 1;
        private int autoplay;
        private int mute;
        private String listType;
        private String list;

        public Builder controls(int controls) {
            this.controls = controls;
            return this;
        }

        public Builder autoplay(int autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder mute(int mute) {
            this.mute = mute;
            return this;
        }

        public Builder listType(String listType) {
            this.listType = listType;
            return this;
        }

        public Builder list(String list) {
            this.list = list;
            return this;
        }

        public IFramePlayerOptions build() {
            return new IFramePlayerOptions(this);
        }
    }
}
