/*
 * Runs ffmpeg's processVideo in the background and records its exit code through a shell callback.
 * The run counts as done only when the code is 0 and a non-empty file exists at outPath. On the
 * main thread the screen's progress dialog is closed first. Then either a new attachment is added,
 * built from the original's bitmap, type and name but with the converted size, or a technical
 * error toast is shown.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLeserreporter;
import android.russmedia.com.newsportalapps_v3.dataobjects.UGCAttachment;
import android.util.Log;
import android.widget.Toast;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

import java.io.File;

/**
 * Converts a picked video with ffmpeg into the output clip (size, frame rate and codecs as the
 * screen set them) at outPath in the upload cache. When the file is there, the attachment is added
 * to the screen with the size of the converted file; the progress dialog the screen opened is
 * closed either way.
 */
public class VideoShrinkerTask extends AsyncTask<String, String, Boolean> {

    private static final String TAG = "VideoShrinkerTask";

    private final File dataDir;
    private final Context context;
    private final Clip input;
    private final Clip output;
    private final String outPath;
    private final ActivityLeserreporter activity;
    private final UGCAttachment attachment;

    public VideoShrinkerTask(File dataDir, Context context, Clip input, Clip output, String outPath,
                             ActivityLeserreporter activity, UGCAttachment attachment) {
        this.dataDir = dataDir;
        this.context = context;
        this.input = input;
        this.output = output;
        this.outPath = outPath;
        this.activity = activity;
        this.attachment = attachment;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A one-element array lets the anonymous callback write the exit code. It stays -1 if
        // processComplete is never called, which counts as a failure.
        final int[] exitValue = {-1};
        try {
            FfmpegController ffmpeg = new FfmpegController(context, dataDir);
            // The result is judged as soon as processVideo returns, from the exit code recorded by
            // then and from the file on disk.
            ffmpeg.processVideo(input, output, false, new ShellUtils.ShellCallback() {
                @Override
                public void shellOut(String line) {
                    // ffmpeg's output lines are only logged, at debug level.
                    Log.d(TAG, line);
                }

                @Override
                public void processComplete(int value) {
                    exitValue[0] = value;
                }
            });
        } catch (Exception e) {
            // Any exception while setting up or running ffmpeg counts as a failure, and no file
            // check is made.
            Log.e(TAG, "video conversion failed", e);
            return false;
        }
        File converted = new File(outPath);
        // An exit code of 0 with a zero-byte or missing output file still returns false.
        return exitValue[0] == 0 && converted.isFile() && converted.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // Closed before either branch so the dialog never stays open after the task.
        activity.hideProgressDialog();
        if (done) {
            // The converted file's length in bytes, cast to int. It replaces the source's size in
            // the new attachment.
            int size = (int) new File(outPath).length();
            activity.add_preview_image(new UGCAttachment(attachment.getBmp(), size, attachment.getType(), attachment.getName()));
        } else {
            // Shown on every failure; the cause goes only to the log.
            Toast.makeText(activity, activity.getString(R.string.error_text_technical), Toast.LENGTH_LONG).show();
        }
    }
}
