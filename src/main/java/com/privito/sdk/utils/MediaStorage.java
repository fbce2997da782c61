package com.privito.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of ad media in the app's cache directory. Each url maps to one file; a file older
 * than the ttl counts as absent.
 */
public class MediaStorage {

    @NonNull
    private final File directory;
    private final long ttlMillis;

    public MediaStorage(@NonNull Context context, long ttlMillis) {
        this.directory = new File(context.getCacheDir(), "privito_media");
        this.ttlMillis = ttlMillis;
    }

    /**
     * Writes the stream to the file of the url and returns its local path, or null when it can't
     * be written.
     */
    @Nullable
    @WorkerThread
    public synchronized String store(@NonNull InputStream stream, @NonNull String url) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        final File file = fileOf(url);
        final File partial = new File(directory, file.getName() + ".part");
        OutputStream out = null;
        try {
            out = new FileOutputStream(partial);
            IoUtils.copy(stream, out);
            out.close();
            out = null;
            if (!partial.renameTo(file)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            PrivitoLogger.error("Failed to store media of " + url, e);
            return null;
        } finally {
            IoUtils.closeQuietly(out);
            partial.delete();
        }
    }

    /**
     * The local path of the url's media when it is stored and fresh, else null; a stale file is
     * deleted.
     */
    @Nullable
    public synchronized String cache(@Nullable String url) {
        if (url == null) {
            return null;
        }
        final File file = fileOf(url);
        if (!file.isFile()) {
            return null;
        }
        if (System.currentTimeMillis() - file.lastModified() > ttlMillis) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    @NonNull
    private File fileOf(@NonNull String url) {
        String name;
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            name = hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            name = Integer.toHexString(url.hashCode());
        }
        return new File(directory, name);
    }
}
