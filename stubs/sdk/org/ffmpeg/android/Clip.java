/* Stand-in for the ffmpeg Android wrapper (not served): a media file and the settings wanted for it. */
package org.ffmpeg.android;

public class Clip {
    public String path;
    public String videoFps;
    public int width;
    public int height;
    public String videoCodec;
    public String audioCodec;

    public Clip(String path) {
        this.path = path;
    }
}
