/*
 * Checks Encryption's string round trip: text encrypted by one instance decrypts with a new one
 * built from the same key, salt and byte array. Null, plain text or a different key give null
 * instead of a value.
 */
package com.telvovan.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptionTest {

    private final Encryption encryption = Encryption.getDefault("Key", "Salt", new byte[16]);

    @Test
    public void roundTripsAndHidesTheText() {
        String stored = encryption.encryptOrNull("Asha Rao");
        assertNotEquals("Asha Rao", stored);
        assertEquals("Asha Rao", Encryption.getDefault("Key", "Salt", new byte[16]).decryptOrNull(stored));
        // Only the key differs here, and that alone must make decryption fail to null.
        assertNull(Encryption.getDefault("Other", "Salt", new byte[16]).decryptOrNull(stored));
    }

    @Test
    public void givesNullForWhatItCannotDecrypt() {
        assertNull(encryption.decryptOrNull(null));
        assertNull(encryption.decryptOrNull("not encrypted"));
        assertNull(encryption.encryptOrNull(null));
    }
}
