/*
 * Reports the free bytes on the file system that holds a path, using a reader chosen once in the
 * static initializer by API level: getAvailableBytes on API 18 and later, and blocks times block
 * size before that.
 */
package com.privito.sdk.device;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

public final class DiskSpace {

    @NonNull
    private static DiskSpaceReader strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            strategy = new DiskSpaceApi18();
        } else {
            strategy = new LegacyDiskSpace();
        }
    }

    public static long availableBytes(@NonNull Context context, @NonNull String path) {
        return strategy.availableBytes(context, path);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static final class DiskSpaceApi18 implements DiskSpaceReader {
        @Override
        public long availableBytes(@NonNull Context context, @NonNull String path) {
            // Available bytes are those usable by the app, which excludes blocks reserved for
            // root.
            final StatFs statFs = new StatFs(path);
            return statFs.getAvailableBytes();
        }
    }

    private static final class LegacyDiskSpace implements DiskSpaceReader {
        @SuppressWarnings("deprecation")
        @Override
        public long availableBytes(@NonNull Context context, @NonNull String path) {
            final StatFs statFs = new StatFs(path);
            // The long cast comes before the multiplication so large volumes don't overflow int;
            // for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000, which is above the
            // int limit.
            return (statFs.getAvailableBlocks() * (long) statFs.getBlockSize());
        }
    }

    private interface DiskSpaceReader {
        long availableBytes(@NonNull Context context, @NonNull String path);
    }

}
