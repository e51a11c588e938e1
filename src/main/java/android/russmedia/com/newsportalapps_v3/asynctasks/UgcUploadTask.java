/*
 * Writes a multipart/form-data body by hand. The constructors collect the non-null form fields in
 * insertion order. doInBackground then writes one text part per field, one file part per
 * attachment through writeAttachment, and the closing delimiter, before reading the reply. Success
 * and error bodies both come back as text. Any I/O failure is logged and turned into an empty
 * string, so onPostExecute always reports to the screen.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLeserreporter;
import android.russmedia.com.newsportalapps_v3.dataobjects.UGCAttachment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a reader report as one multipart/form-data POST to the URL given to execute: the text
 * fields of the form and every attachment as a file part (file[0], file[1], ...). An attachment is
 * read from the upload cache under its name; one that was never written there (a camera capture)
 * is sent as a JPEG of its bitmap. The server's answer text goes back to the screen as request
 * ActivityLeserreporter.UGC_UPLOAD_FINISHED; an empty text when there was no answer.
 */
public class UgcUploadTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "UgcUploadTask";
    /**
     * Attachment type value that marks a video. Any other value is sent as an image.
     */
    private static final int TYPE_VIDEO = 1;

    private final ActivityLeserreporter activity;
    /**
     * LinkedHashMap keeps the order of the put calls, so the parts appear in constructor order. A
     * second put under the same name would replace the first value.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final ArrayList<UGCAttachment> attachments;
    private final String cacheDir;

    /** The form of the SSO mode: a logged-in user sends the session data, anyone else an e-mail address. */
    public UgcUploadTask(ActivityLeserreporter activity, String desc, boolean sepMail, ArrayList<UGCAttachment> attachments,
                         String cacheDir, String email, String userLogin, String token, String hash,
                         String wpCookieName, String wpCookie) {
        this.activity = activity;
        this.attachments = attachments;
        this.cacheDir = cacheDir;
        put("desc", desc);
        // sep_mail is always sent, as "1" or "0", unlike the nullable fields around it.
        put("sep_mail", sepMail ? "1" : "0");
        put("email", email);
        put("user_login", userLogin);
        put("token", token);
        put("hash", hash);
        put("wp_cookiename", wpCookieName);
        put("wp_cookie", wpCookie);
    }

    /** The form without SSO: title, description, keywords, name and e-mail address. */
    public UgcUploadTask(ActivityLeserreporter activity, String title, String desc, String keywords, String userName,
                         String email, ArrayList<UGCAttachment> attachments, String cacheDir) {
        this.activity = activity;
        this.attachments = attachments;
        this.cacheDir = cacheDir;
        put("title", title);
        put("desc", desc);
        put("keywords", keywords);
        put("name", userName);
        put("email", email);
    }

    /**
     * A null value writes no part at all. An empty string still produces an empty part.
     */
    private void put(String name, String value) {
        if (value != null) {
            fields.put(name, value);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        // "----ugc" followed by the 32 hex digits of a random UUID, which makes it unlikely to
        // appear inside field text or file bytes.
        String boundary = "----ugc" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Timeouts are longer than in the download tasks because the body may carry videos.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Each text part is a delimiter line, a Content-Disposition with the field name, a
                // UTF-8 text content type, a blank line, the value and a CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(field.getValue().getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // A null attachment list sends the form fields alone.
            if (attachments != null) {
                for (int i = 0; i < attachments.size(); i++) {
                    writeAttachment(out, boundary, i, attachments.get(i));
                }
            }
            // The closing delimiter "--boundary--" must come after the last part, or the server
            // cannot tell where the body ends.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // and then the answer is an empty string.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any I/O error aborts the whole upload, including an unreadable cache file in
            // writeAttachment. The screen then gets an empty answer.
            Log.e(TAG, "upload failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * index is the attachment's position in the list and names the part file[index] even when
     * earlier attachments were skipped, so the names can have gaps such as file[0] and file[2].
     */
    private void writeAttachment(DataOutputStream out, String boundary, int index, UGCAttachment attachment) throws IOException {
        String name = attachment.getName();
        // Without a name there is no cache file to look for, so only the bitmap can be sent.
        File file = name == null ? null : new File(cacheDir, name);
        byte[] data;
        String fileName;
        String type;
        // A file in the cache wins over the bitmap, and its bytes are sent unchanged under its own
        // name.
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                data = readAll(in);
            }
            fileName = name;
            // images in the upload cache are written as PNG, whatever their name says
            type = attachment.getType() == TYPE_VIDEO ? "video/mp4" : "image/png";
        } else if (attachment.getBmp() != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Quality 90 of 100. The whole JPEG is built in memory before it is written.
            attachment.getBmp().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            data = jpeg.toByteArray();
            // An unnamed bitmap at index 2 becomes "image2.jpg", and one named "photo" becomes
            // "photo.jpg".
            fileName = (name == null ? "image" + index : name) + ".jpg";
            type = "image/jpeg";
        } else {
            // With neither a file nor a bitmap, no part is written for this index.
            return;
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file[" + index + "]\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies the stream into memory in 8 KB blocks and then closes it, so the whole file or answer
     * must fit in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    protected void onPostExecute(String response) {
        // Hands over the answer text, or "" after a failure, under the upload-finished request
        // code.
        activity.apiResponseReceived(response, ActivityLeserreporter.UGC_UPLOAD_FINISHED);
    }
}
