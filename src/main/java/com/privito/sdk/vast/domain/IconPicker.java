package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

/**
 * Picks the first icon that has an image to show.
 */
public class IconPicker {

    @Nullable
    public Vast.Icon pick(@NonNull List<Vast.Icon> icons) {
        for (Vast.Icon icon : icons) {
            if (!TextUtils.isEmpty(icon.imageUrl)) {
                return icon;
            }
        }
        return null;
    }
}
