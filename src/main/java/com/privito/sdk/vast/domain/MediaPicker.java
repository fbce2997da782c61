/*
 * Filters files by MIME type, compared in lowercase, then keeps the one whose pixel area is
 * closest to the screen's. Ties go to the earlier file, and null means no file has a supported
 * type.
 */
package com.privito.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the media file to play: a type the platform plays, with the size nearest the screen.
 */
public class MediaPicker {

    private static final List<String> SUPPORTED_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private final int screenArea;

    public MediaPicker(@NonNull Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenArea = dm.widthPixels * dm.heightPixels;
    }

    @Nullable
    public Vast.MediaFile pick(@NonNull List<Vast.MediaFile> files) {
        Vast.MediaFile best = null;
        for (Vast.MediaFile file : files) {
            if (SUPPORTED_TYPES.contains(file.type.toLowerCase())
                    && (best == null || distance(file) < distance(best))) {
                best = file;
            }
        }
        return best;
    }

    private int distance(@NonNull Vast.MediaFile file) {
        // Example on 1080x1920 (area 2,073,600): 1280x720 is off by 1,152,000 and 1920x1080 by 0,
        // so 1920x1080 wins. A file with no size counts as area zero.
        return Math.abs(file.width * file.height - screenArea);
    }
}
