/* Stand-in for ObjectCache (not served), a small working replacement: one file per key in the cache
 * directory. A different app version empties the directory; beyond maxSize bytes the least recently
 * written files are removed. */
package com.iainconnor.objectcache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
    private static final String VERSION_FILE = "version";

    private final File dir;
    private final long maxSize;

    /**
     * A maxSize of zero or less is accepted here, unlike DiskLruCache.open, which throws
     * IllegalArgumentException; each write then trims down to the newest file.
     */
    public DiskCache(File dir, int appVersion, int maxSize) throws IOException {
        this.dir = dir;
        this.maxSize = maxSize;
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File version = new File(dir, VERSION_FILE);
        String stored = version.exists() ? new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8) : null;
        if (!String.valueOf(appVersion).equals(stored)) {
            clear();
            Files.write(version.toPath(), String.valueOf(appVersion).getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized String read(String key) throws IOException {
        File f = file(key);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    synchronized void write(String key, String value) throws IOException {
        dir.mkdirs();
        Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        trim();
    }

    synchronized void remove(String key) {
        file(key).delete();
    }

    synchronized void clear() throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (!f.getName().equals(VERSION_FILE) && !f.delete()) throw new IOException("cannot delete " + f);
        }
    }

    private void trim() {
        File[] files = dir.listFiles(f -> !f.getName().equals(VERSION_FILE));
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // Stops short of the newest file, so a single entry larger than maxSize is kept;
        // DiskLruCache evicts until the size fits.
        for (int i = 0; i < files.length - 1 && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File file(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%040x", new BigInteger(1, hash)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
