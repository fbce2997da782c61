/*
 * Decides which adjusted positions are targets from a sorted set of fixed positions and an
 * optional repeat period after the last of them. The builder reads "startPositions" and "period"
 * from JSON and build() fills the defaults; the constructor deduplicates and sorts the positions
 * so isTargetPosition can binary-search them.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionStrategy implements PositionRule {

    @NonNull
    @VisibleForTesting
    final int[] fixedPositions;

    @VisibleForTesting
    final int period;

    @VisibleForTesting
    PositionStrategy(@NonNull final Set<Integer> fixedPositions,
                     final int period) {
        final ArrayList<Integer> positions = new ArrayList<>();
        for (Integer pos : fixedPositions) {
            // Inserting at ~index after a failed binary search keeps the list sorted and skips
            // duplicates: {7, 2, 5, 2} becomes [2, 5, 7].
            final int index = Collections.binarySearch(positions, pos);
            if (index < 0) {
                positions.add(~index, pos);
            }
        }
        final int[] sortedPositions = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            sortedPositions[i] = positions.get(i);
        }
        this.fixedPositions = sortedPositions;
        this.period = period;
    }

    @Override
    public boolean isTargetPosition(final int position) {
        // With fixed [2, 5] and period 3: 1 and 4 are false, 5 is true, 8 is true because (8 - 5)
        // % 3 == 0, and 9 is false.
        if (fixedPositions.length == 0 || position < fixedPositions[0]) {
            return false;
        } else if (Arrays.binarySearch(fixedPositions, position) >= 0) {
            return true;
        } else if (position < fixedPositions[fixedPositions.length - 1]) {
            return false;
        } else if (period > 0) {
            return (position - fixedPositions[fixedPositions.length - 1]) % period == 0;
        } else {
            return false;
        }
    }

    public static class Builder {

        @Nullable
        private Set<Integer> startPositions;

        @Nullable
        private Integer period;

        public Builder(@NonNull final JSONObject jsonObject) {
            JSONArray startPositionsArray = jsonObject.optJSONArray("startPositions");
            if (startPositionsArray != null && startPositionsArray.length() > 0) {
                this.startPositions = new HashSet<>();
                for (int i = 0; i < startPositionsArray.length(); i++) {
                    final int pos = startPositionsArray.optInt(i, -1);
                    // Non-numeric entries read as -1 and, like other negatives, are dropped; an
                    // array holding only such entries leaves an empty set, so no position is ever
                    // a target.
                    if (pos >= 0) {
                        startPositions.add(pos);
                    }
                }
            }
            // A period of exactly -1 counts as absent; other negatives are kept here and reset to
            // 0 in build().
            if (jsonObject.optInt("period", -1) != -1) {
                this.period = jsonObject.optInt("period");
            }

        }

        @Nullable
        public PositionStrategy build() {
            if (startPositions == null && period == null) {
                return null;
            } else {
                if (startPositions == null) {
                    // Only a period was given, so repetition starts at position 0.
                    startPositions = new HashSet<>(Collections.singletonList(0));
                }
                if (period == null || period < 0) {
                    period = 0;
                }
                return new PositionStrategy(startPositions, period);
            }
        }
    }

}
