package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a player needs of a VAST ad: the picked media, icon and companion, and the ad's trackers.
 * Immutable; newBuilder makes a changed copy.
 */
public class VastModel {

    @Nullable
    public final VastMediaModel mediaModel;
    @Nullable
    public final Vast.Icon icon;
    @Nullable
    public final Vast.Companion companion;
    @NonNull
    public final List<String> impressionUrls;
    @NonNull
    public final Map<String, List<String>> trackingEvents;
    @Nullable
    public final String clickThroughUrl;
    @NonNull
    public final List<String> clickTrackingUrls;

    private VastModel(@NonNull Builder builder) {
        mediaModel = builder.mediaModel == null ? null : builder.mediaModel.build();
        icon = builder.icon;
        companion = builder.companion;
        impressionUrls = builder.impressionUrls;
        trackingEvents = builder.trackingEvents;
        clickThroughUrl = builder.clickThroughUrl;
        clickTrackingUrls = builder.clickTrackingUrls;
    }

    /**
     * The tracking URLs of one event, empty when the ad has none.
     */
    @NonNull
    public List<String> getTrackingUrls(@NonNull String event) {
        final List<String> urls = trackingEvents.get(event);
        return urls == null ? Collections.<String>emptyList() : urls;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Works on Object, as its callers do: it gets the media's VastMediaModel.Builder and returns
     * the builder to keep.
     */
    public interface Setter {
        Object set(@NonNull Object value);
    }

    public static class Builder {
        @Nullable
        private VastMediaModel.Builder mediaModel;
        @Nullable
        private final Vast.Icon icon;
        @Nullable
        private final Vast.Companion companion;
        @NonNull
        private final List<String> impressionUrls;
        @NonNull
        private final Map<String, List<String>> trackingEvents;
        @Nullable
        private final String clickThroughUrl;
        @NonNull
        private final List<String> clickTrackingUrls;

        private Builder(@NonNull VastModel model) {
            mediaModel = model.mediaModel == null ? null : model.mediaModel.newBuilder();
            icon = model.icon;
            companion = model.companion;
            impressionUrls = model.impressionUrls;
            trackingEvents = model.trackingEvents;
            clickThroughUrl = model.clickThroughUrl;
            clickTrackingUrls = model.clickTrackingUrls;
        }

        private Builder(@NonNull Vast vast, @Nullable Vast.MediaFile media, @Nullable Vast.Icon icon,
                        @Nullable Vast.Companion companion) {
            mediaModel = media == null ? null : new VastMediaModel.Builder(media);
            this.icon = icon;
            this.companion = companion;
            impressionUrls = Collections.unmodifiableList(vast.impressionUrls);
            trackingEvents = Collections.unmodifiableMap(vast.trackingEvents);
            clickThroughUrl = vast.clickThroughUrl;
            clickTrackingUrls = Collections.unmodifiableList(vast.clickTrackingUrls);
        }

        /**
         * Without media nothing changes.
         */
        @NonNull
        public Builder setVastMediaModel(@NonNull Setter setter) {
            if (mediaModel != null) {
                mediaModel = (VastMediaModel.Builder) setter.set(mediaModel);
            }
            return this;
        }

        @NonNull
        public VastModel build() {
            return new VastModel(this);
        }
    }

    public static class Processor {

        private Processor() {
        }

        /**
         * Turns a parsed VAST into a model with the media, icon and companion the pickers choose.
         * The model has no media when no file can be played.
         */
        @NonNull
        public static VastModel prepare(@NonNull Vast vast,
                                        @NonNull MediaPicker mediaPicker,
                                        @NonNull IconPicker iconPicker,
                                        @NonNull CompanionAdPicker companionAdPicker) {
            return new Builder(vast, mediaPicker.pick(vast.mediaFiles), iconPicker.pick(vast.icons),
                    companionAdPicker.pick(vast.companions)).build();
        }
    }
}
