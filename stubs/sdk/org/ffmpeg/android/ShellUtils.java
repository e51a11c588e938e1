/* Stand-in for the ffmpeg Android wrapper (not served): holds the callback type of a shell job. */
package org.ffmpeg.android;

public class ShellUtils {
    public interface ShellCallback {
        void shellOut(String line);

        void processComplete(int exitValue);
    }
}
