/*
 * Holds one layout of a stream that mixes content items with ads: the content count, the placed
 * ads keyed by stream position, and the target positions where the position rule allows an ad but
 * none is placed yet. Layouts are made by Builder, often through toBuilder, which starts from a
 * clone of the ads array. Edits made that way produce a new layout without touching this array,
 * but the PlacedAd objects and their ads stay shared. build() recomputes the target positions from
 * the rule each time. The lifecycle methods pass pause, resume and teardown on to every placed ad.
 */
package com.privito.sdk.banner;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Printer;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
class StreamAdPositions {

    private final int contentCount;
    /**
     * May be null, in which case build() records no target positions.
     */
    @Nullable
    private final PositionRule targetChecker;
    /**
     * Keyed by stream position, not by content position.
     */
    @NonNull
    private final SparseArrayCompat<PlacedAd> ads;
    /**
     * Only keys stored as true count as targets, and build() never marks a position that already
     * holds an ad.
     */
    @NonNull
    private final SparseBooleanArray targetPositions;

    @VisibleForTesting
    StreamAdPositions(
            int contentCount,
            @Nullable PositionRule targetChecker,
            @NonNull SparseArrayCompat<PlacedAd> ads,
            @NonNull SparseBooleanArray targetPositions
    ) {
        this.contentCount = contentCount;
        this.ads = ads;
        this.targetChecker = targetChecker;
        this.targetPositions = targetPositions;
    }

    @NonNull
    Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Passes the pause to each placed ad and skips entries stored as null; resumeAll follows the
     * same pattern.
     */
    void pauseAll() {
        for (int i = ads.size() - 1; i >= 0; i--) {
            final PlacedAd ad = ads.valueAt(i);
            if (ad != null) {
                ad.ad.onActivityPaused();
            }
        }
    }

    void resumeAll() {
        for (int i = ads.size() - 1; i >= 0; i--) {
            final PlacedAd ad = ads.valueAt(i);
            if (ad != null) {
                ad.ad.onActivityResumed();
            }
        }
    }

    /**
     * Ads the filter accepts are only cleared. All others are destroyed, and with a null filter
     * that means every ad. Both maps are then emptied, so getTotalCount falls back to the content
     * count and no target positions remain.
     */
    void clearAds(@Nullable StreamAdPlacement.AdFilter filter) {
        for (int i = ads.size() - 1; i >= 0; i--) {
            final PlacedAd ad = ads.valueAt(i);
            if (ad != null) {
                if (filter != null && filter.accept(ad.ad)) {
                    ad.ad.clear();
                } else {
                    ad.ad.onActivityDestroyed();
                }
            }
        }
        ads.clear();
        targetPositions.clear();
    }

    /**
     * Absent keys read as false, so a position outside the range build() checked is never a
     * target.
     */
    boolean isTargetPosition(int position) {
        return targetPositions.get(position);
    }

    // Smallest target position greater than the given one, or -1 if there is none.
    int nextTargetPosition(int after) {
        // Example: with targets {3, 7, 12}, after 5 gives 7 and after 12 gives -1. Entries stored
        // as false are ignored.
        int targetPosition = -1;
        if (targetPositions.size() > 0) {
            for (int i = 0; i < targetPositions.size(); i++) {
                final int pos = targetPositions.keyAt(i);
                if (targetPositions.valueAt(i) && pos > after) {
                    targetPosition = targetPosition >= 0 ? Math.min(targetPosition, pos) : pos;
                }
            }
        }
        return targetPosition;
    }

    @Nullable
    NativeAd getAd(int position) {
        // Returns null for any position without an ad, which includes every content position.
        final PlacedAd ad = ads.get(position);
        return ad == null ? null : ad.ad;
    }

    /**
     * Checks only that the key is present, so it stays true for a key stored with a null value,
     * where getAd returns null.
     */
    boolean hasPlacedAd(int position) {
        return ads.indexOfKey(position) >= 0;
    }

    /**
     * Counts ad keys in [0, position) with one lookup per index, so the cost grows with the
     * position.
     */
    private int countPlacedBefore(int position) {
        int count = 0;
        for (int i = 0; i < position; i++) {
            if (hasPlacedAd(i)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Content items plus placed ads, e.g. contentCount 10 with 3 ads gives 13.
     */
    int getTotalCount() {
        return contentCount + ads.size();
    }

    // Maps a stream position to a content position by skipping the ads placed before it.
    int toOriginalPosition(int position) {
        // Example: contentCount 10, ads at 2 and 5, position 7. Two ads come before it, so the result
        // is 5.
        final int count = countPlacedBefore(position);
        // Clamped to [0, contentCount - 1]. With contentCount 0 this still returns 0, so callers must
        // check contentCount first.
        return Math.max(0, Math.min(contentCount - 1, position - count));
    }

    /**
     * Returns the live array, so changes made through it change this layout.
     */
    @NonNull
    SparseArrayCompat<PlacedAd> getPlacedAds() {
        return ads;
    }

    void dump(@NonNull Printer printer, @NonNull String tab) {
        // The header carries the identity hash so that dumps of different layouts can be told
        // apart.
        printer.println(tab + "StreamAdPositions (count:" + contentCount + ") {" +
                Integer.toHexString(System.identityHashCode(this)) + "}");

        // This local list shadows the field, which is why the field is read through this below.
        final List<Integer> targetPositions = new ArrayList<>();
        if (this.targetPositions.size() > 0) {
            for (int i = 0; i < this.targetPositions.size(); i++) {
                final int pos = this.targetPositions.keyAt(i);
                if (this.targetPositions.valueAt(i)) {
                    targetPositions.add(pos);
                }
            }
        }
        printer.println(tab + "  targetPositions: [" + TextUtils.join(",", targetPositions) + "]");

        printer.println(tab + "  placedPositions (count:" + ads.size() + "):");
        if (ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                final PlacedAd ad = ads.valueAt(i);
                if (ad != null) {
                    printer.println(tab + "    " + ads.keyAt(i));
                    // Each ad's own dump is indented four spaces deeper than its position line.
                    ad.ad.dump(printer, "    " + tab);
                }
            }
        }
    }

    /**
     * A plain Builder starts empty. The private constructor copies another layout's count, rule
     * and a clone of its ads, but not its target positions, because build() derives those again.
     */
    @VisibleForTesting
    static class Builder {
        @Nullable
        private Integer count;
        @Nullable
        private PositionRule targetChecker;
        @Nullable
        private SparseArrayCompat<PlacedAd> ads;

        Builder() {
        }

        private Builder(@NonNull StreamAdPositions other) {
            this.count = other.contentCount;
            this.targetChecker = other.targetChecker;
            this.ads = other.ads.clone();
        }

        @NonNull
        Builder setCount(@Nullable Integer count) {
            this.count = count;
            return this;
        }

        @NonNull
        Builder setTargetChecker(@Nullable PositionRule targetChecker) {
            this.targetChecker = targetChecker;
            return this;
        }

        /**
         * An ad already at this position is replaced in the array, and putAd makes no lifecycle
         * call on the replaced ad.
         */
        @NonNull
        Builder putAd(int position, @NonNull NativeAd ad) {
            if (ads == null) {
                ads = new SparseArrayCompat<>();
            }
            ads.put(position, new PlacedAd(ad));
            return this;
        }

        /**
         * Removes every entry whose ad id equals the given ad's, not just the first. With fully
         * set, each match is destroyed; otherwise it is only cleared. Walking backwards keeps the
         * indices of unvisited entries valid after a removal. Because PlacedAd objects are shared
         * with the layout this builder came from, these calls also reach that layout's ads.
         */
        @NonNull
        Builder removeAd(@NonNull NativeAd ad, boolean fully) {
            if (ads != null && ads.size() > 0) {
                for (int i = ads.size() - 1; i >= 0; i--) {
                    final PlacedAd placed = ads.valueAt(i);
                    if (placed != null && placed.ad.id.equals(ad.id)) {
                        if (fully) {
                            placed.ad.onActivityDestroyed();
                        } else {
                            placed.ad.clear();
                        }
                        ads.remove(ads.keyAt(i));
                    }
                }
            }
            return this;
        }

        @NonNull
        StreamAdPositions build() {
            // A missing count means an empty stream.
            if (count == null) {
                count = 0;
            }
            if (ads == null) {
                ads = new SparseArrayCompat<>();
            }
            final SparseBooleanArray targetPositions = new SparseBooleanArray();
            // With a count of 0 or no rule, no target positions are recorded.
            if (count > 0 && targetChecker != null) {
                // Example: count 10 with ads at 2 and 5 gives max 12. Positions 0 to 11 are
                // checked, and 2 and 5 are skipped even if the rule accepts them.
                final int max = count + ads.size();
                for (int i = max - 1; i >= 0; i--) {
                    if (targetChecker.isTargetPosition(i) && ads.indexOfKey(i) < 0) {
                        targetPositions.put(i, true);
                    }
                }
            }
            return new StreamAdPositions(count, targetChecker, ads, targetPositions);
        }
    }

    /**
     * Pairs an ad with the SystemClock.uptimeMillis time at which it was wrapped, a clock that
     * stops during deep sleep. The second constructor takes the time directly.
     */
    @VisibleForTesting
    static class PlacedAd {
        @NonNull
        final NativeAd ad;
        final long placedAtMillis;

        PlacedAd(@NonNull NativeAd ad) {
            this(ad, SystemClock.uptimeMillis());
        }

        @VisibleForTesting
        PlacedAd(@NonNull NativeAd ad, long placedAtMillis) {
            this.ad = ad;
            this.placedAtMillis = placedAtMillis;
        }
    }

}
