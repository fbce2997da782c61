/*
 * Answers whether the device has a screen lock, as true, false, or null when unknown. The static
 * initializer picks a checker once, by API level: from Marshmallow on it asks KeyguardManager, and
 * earlier it reads the lock-pattern setting. isDeviceSecure only delegates to the chosen checker.
 */
package com.privito.sdk.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

public final class ScreenLockDetector {
    @NonNull
    private static ScreenLockChecker screenLockChecker;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            screenLockChecker = new MarshmallowScreenLockChecker();
        } else {
            screenLockChecker = new LegacyScreenLockChecker();
        }
    }

    @Nullable
    public static Boolean isDeviceSecure(@NonNull final Context context) {
        return screenLockChecker.checkScreenLock(context);
    }

    private interface ScreenLockChecker {
        @Nullable Boolean checkScreenLock(@NonNull final Context context);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static final class MarshmallowScreenLockChecker implements ScreenLockChecker {
        @Override
        @Nullable
        public Boolean checkScreenLock(@NonNull final Context context) {
            // The primitive result of isDeviceSecure is boxed, so when this branch returns it
            // gives true or false, never null.
            return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        }
    }

    private static final class LegacyScreenLockChecker implements ScreenLockChecker {
        @Override
        @Nullable
        public Boolean checkScreenLock(@NonNull final Context context) {
            try {
                // Only a stored value of 1 counts as secure, and any other value gives false. A
                // missing setting gives null, so callers must handle three states.
                return Settings.Secure.getInt(
                        context.getContentResolver(),
                        Settings.Secure.LOCK_PATTERN_ENABLED
                ) == 1;
            } catch (Settings.SettingNotFoundException e) {
                return null;
            }
        }
    }
}
