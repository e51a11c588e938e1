/* Stand-in for the ffmpeg Android wrapper (not served): there is no ffmpeg binary here, so a "shrink"
 * copies the input file to the output path unchanged (size, codecs and frame rate stay as they are). */
package org.ffmpeg.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FfmpegController {
    public FfmpegController(Context context, File workDir) {
    }

    /** Runs the job on the calling thread; the callback hears one line and the exit value (0 = done). */
    public void processVideo(Clip in, Clip out, boolean enableExperimental, ShellUtils.ShellCallback callback) throws IOException {
        File target = new File(out.path);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        Files.copy(new File(in.path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        callback.shellOut("copied " + in.path + " to " + out.path);
        callback.processComplete(0);
    }
}
