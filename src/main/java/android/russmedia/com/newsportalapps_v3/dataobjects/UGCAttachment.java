/*
 * Immutable attachment record that keeps the preview bitmap in memory, together with its byte
 * size, media type and cache file name. size is an int, so it covers at most 2147483647 bytes.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.graphics.Bitmap;

/**
 * One attachment of a reader report: its preview bitmap, its size in bytes, its type (0 image,
 * 1 video) and its file name in the upload cache.
 */
public class UGCAttachment {

    private final Bitmap bmp;
    private final int size;
    private final int type;
    private final String name;

    public UGCAttachment(Bitmap bmp, int size, int type, String name) {
        this.bmp = bmp;
        this.size = size;
        this.type = type;
        this.name = name;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
