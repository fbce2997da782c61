/*
 * Maps each encryption key to a SignalFile in one private directory, named by the key id and
 * carrying the key's public key. open and discard each build a fresh SignalFile. discard's delete
 * therefore acts only on the file on disk, not on a writer another instance holds.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

class SignalFileStore {
    @NonNull
    private final File directory;

    SignalFileStore(@NonNull final Context context, @Nullable final File testDirectory) {
        if (testDirectory == null) {
            directory = context.getDir("com_privito_insights", Context.MODE_PRIVATE);
        } else {
            this.directory = testDirectory;
        }
    }

    @Nullable
    SignalFile open(@NonNull final EncryptionKey encKey) {
        try {
            return openFile(encKey.id, encKey.key);
        } catch (IOException e) {
            return null;
        }
    }

    void discard(@NonNull final EncryptionKey encKey) {
        try {
            final SignalFile signalFile = openFile(encKey.id, encKey.key);
            signalFile.deleteFile();
        } catch (IOException ignored) {
        }
    }

    @NonNull
    private SignalFile openFile(@NonNull final String id, @NonNull final String publicKey) throws IOException {
        // Re-checking isDirectory after a failed mkdirs accepts a directory that another caller
        // created in the meantime. Only when it is still not a directory does the IOException make
        // open return null and discard do nothing.
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Failure to open [" + directory + "]");
        }
        return new SignalFile(directory, id, publicKey);
    }
}
