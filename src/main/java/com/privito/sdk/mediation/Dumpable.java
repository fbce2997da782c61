package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.util.Printer;

/**
 * Prints its state for debugging, each line after the prefix.
 */
public interface Dumpable {
    void dump(@NonNull Printer printer, @NonNull String prefix);
}
