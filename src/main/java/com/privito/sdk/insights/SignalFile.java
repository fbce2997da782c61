/*
 * Appends encrypted batches of signals to one file, one line per batch, and later hands that file
 * out as an upload body or deletes it. The writer and encryptor are made on the first non-empty
 * appendSignals call and reused until close. hasData, createBody and deleteFile look only at the
 * file on disk.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.network.tls.FileBody;
import com.privito.sdk.network.tls.RequestBody;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class SignalFile {
    @NonNull
    private final String publicKey;
    @NonNull
    private final File file;
    @Nullable
    private PrintWriter writer;
    @Nullable
    private Encryptor encryptor;

    SignalFile(@NonNull final File parent, @NonNull final String fileName, @NonNull final String publicKey) {
        file = new File(parent, fileName);
        this.publicKey = publicKey;
    }

    /**
     * Opens in append mode, so lines written through earlier instances stay in the file. If a
     * wrapper fails to construct, the outermost one already made is closed, which also closes the
     * stream inside it, and the exception then goes on to the caller.
     */
    @NonNull
    private static PrintWriter openWriter(@NonNull final File file) throws IOException {
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter streamWriter = null;
        try {
            streamWriter = new OutputStreamWriter(
                    new FileOutputStream(file, true),
                    Charset.defaultCharset()
            );
            bufferedWriter = new BufferedWriter(streamWriter);
            return new PrintWriter(bufferedWriter);
        } catch (Exception e) {
            // close whatever was opened before rethrowing
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                } else if (streamWriter != null) {
                    streamWriter.close();
                }
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    @NonNull
    String getPublicKey() {
        return publicKey;
    }

    void appendSignals(@NonNull final List<Signal> signals,
                       @NonNull final EncryptorFactory encryptorFactory) {
        // An empty list returns before anything is opened, so no file is created for it.
        if (signals.isEmpty()) {
            return;
        }
        try {
            if (writer == null) {
                writer = openWriter(file);
            }
            // The encryptor is built from publicKey, which the store fills with the key, and is made
            // only once.
            if (encryptor == null) {
                encryptor = encryptorFactory.createEncryptor(publicKey);
            }
        } catch (IOException e) {
            return;
        }
        final JSONArray jsonArray = new JSONArray();
        // Signals whose toJson throws are skipped. With three signals and one failure, the line
        // holds an array of two.
        for (Signal signal : signals) {
            try {
                jsonArray.put(signal.toJson());
            } catch (JSONException ignored) {
            }
        }
        try {
            // The whole batch becomes one encrypted line. PrintWriter does not throw on write
            // errors, so this catch only sees an IOException from encrypt.
            writer.println(encryptor.encrypt(jsonArray.toString()));
        } catch (IOException ignored) {
        }
    }

    /**
     * Closing flushes the buffered lines. Until then they may not yet be in the file that
     * createBody reads.
     */
    void close() {
        if (writer != null) {
            writer.close();
        }
    }

    boolean hasData() {
        // Checks only existence and readability, so an empty file still counts as having data.
        return file.exists() && file.canRead();
    }

    @Nullable
    RequestBody createBody() {
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        return new FileBody(file, "application/x-privito-signals");
    }

    boolean deleteFile() {
        // A missing file counts as deleted. If delete reports failure, the last check still
        // returns true when the file is gone anyway.
        if (!file.exists() || file.delete()) {
            return true;
        }
        return !file.exists();
    }
}
