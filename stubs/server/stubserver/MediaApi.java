/*
 * Stand-in for the media host of the story clips: every path under /media/ on the API host answers
 * with a short silent clip: 3 s of 8 kHz mono A-law in a WAV container. The player reads its
 * duration from the container; without decoders (none under Robolectric) it plays it on its own
 * clock. Covers are pictures from ContentApi's /img/.
 */
package stubserver;

import java.io.ByteArrayOutputStream;

public final class MediaApi {

    private static final int RATE = 8000;
    private static final int SECONDS = 3;

    private MediaApi() {}

    static void register() {
        StubServer.route("api.newsportal.example", "/media/", request -> new StubServer.Response(200, "audio/wav", silentClip()));
    }

    private static byte[] silentClip() {
        int dataSize = RATE * SECONDS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + dataSize, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);         // fmt chunk size
        le(out, 6, 2);          // A-law
        le(out, 1, 2);          // mono
        le(out, RATE, 4);       // sample rate
        le(out, RATE, 4);       // byte rate (8 bit mono)
        le(out, 1, 2);          // block align
        le(out, 8, 2);          // bits per sample
        out.writeBytes("data".getBytes());
        le(out, dataSize, 4);
        for (int i = 0; i < dataSize; i++) {
            out.write(0xd5);    // A-law silence
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
