/*
 * Request body that copies a file's contents to the output stream when written.
 */
package com.privito.sdk.network.tls;

import android.support.annotation.NonNull;

import com.privito.sdk.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link RequestBody} containing data from the file.
 */
public class FileBody extends RequestBody {

    @NonNull
    private final File file;

    public FileBody(@NonNull final File file, @NonNull final String contentType) {
        // The length is read once here. If the file changes before writeTo, the Content-Length
        // sent and the bytes copied can differ. A missing file gives length 0, and writeTo then
        // throws FileNotFoundException.
        super(contentType, file.length());
        this.file = file;
    }

    @Override
    public void writeTo(@NonNull final OutputStream out) throws IOException {
        final FileInputStream stream = new FileInputStream(file);
        try {
            IoUtils.copy(stream, out);
        } finally {
            // Closed in finally, so a failed copy does not leave the file open.
            IoUtils.closeQuietly(stream);
        }
    }
}
