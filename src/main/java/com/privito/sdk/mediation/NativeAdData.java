/*
 * Holds a parsed native ad as an immutable tree of value objects: ad content, lists of tracking
 * URLs and a click destination, each with its own mutable Builder. Data enters through
 * NativeAdData.Builder, either from a map of JSON text strings or from one JSONObject, and each
 * section is handed to a nested builder. build() then assembles the parts bottom-up, and a nested
 * builder yields null when its required fields are missing. To change a built ad, newBuilder()
 * turns every part back into a builder, and Setter callbacks edit one nested builder at a time.
 * openDestinationUrl starts a view intent for the direct URL and falls back to the second URL.
 */
package com.privito.sdk.mediation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.VastMediaModel;
import com.privito.sdk.vast.domain.VastModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdData {

    /**
     * Never null, because Builder.build() returns no object at all when the ad data builder is
     * missing.
     */
    @NonNull
    public final AdData adData;
    /**
     * Never null, because build() also refuses to assemble an ad without a callbacks builder; an
     * empty "callbacks" object still gives two empty lists here.
     */
    @NonNull
    public final Callbacks callbacks;
    /**
     * Null when no "url" section was given, or when the section held neither a direct nor a
     * fallback URL, since ClickUrl.Builder.build() returns null in that case.
     */
    @Nullable
    public final ClickUrl clickUrl;

    /**
     * Private, so instances come only from Builder.build(), which has already checked that both
     * non-null parts exist.
     */
    private NativeAdData(@NonNull AdData adData, @NonNull Callbacks callbacks, @Nullable ClickUrl clickUrl) {
        this.adData = adData;
        this.callbacks = callbacks;
        this.clickUrl = clickUrl;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Does nothing when there is no click URL; otherwise delegates the direct-then-fallback order
     * to ClickUrl.
     */
    public void openDestinationUrl(@NonNull final Context context) {
        if (clickUrl != null) {
            clickUrl.openDestinationUrl(context);
        }
    }

    public static class Builder {

        @Nullable
        private AdData.Builder adDataBuilder;
        @Nullable
        private Callbacks.Builder callbacksBuilder;
        @Nullable
        private ClickUrl.Builder clickUrlBuilder;

        /**
         * Reached through newBuilder(); each built part is turned back into its own builder, so
         * later edits produce a new NativeAdData and leave this one unchanged.
         */
        private Builder(@NonNull NativeAdData nativeAdData) {
            adDataBuilder = nativeAdData.adData.newBuilder();
            callbacksBuilder = nativeAdData.callbacks.newBuilder();
            clickUrlBuilder = nativeAdData.clickUrl == null ? null : nativeAdData.clickUrl.newBuilder();
        }

        /**
         * Each map value is JSON text that must be parsed. A JSONException from any section ends
         * parsing at that point: builders already set are kept and later sections are skipped. For
         * example, malformed "url" text leaves ad data and callbacks in place but drops both the
         * click URL and the ad choice, and malformed "callbacks" text makes build() return null.
         */
        public Builder(@NonNull final Map<String, String> jsonParams) {
            try {
                if (jsonParams.get("native") != null)
                    adDataBuilder = new AdData.Builder(new JSONObject(jsonParams.get("native")));
                if (jsonParams.get("callbacks") != null)
                    callbacksBuilder = new Callbacks.Builder(new JSONObject(jsonParams.get("callbacks")));
                if (jsonParams.get("url") != null)
                    clickUrlBuilder = new ClickUrl.Builder(new JSONObject(jsonParams.get("url")));
                // The ad choice is attached to the ad data builder, so it is skipped without
                // "native", which leaves build() returning null anyway.
                if (jsonParams.get("adChoice") != null && adDataBuilder != null)
                    adDataBuilder.setAdChoice(new AdData.AdChoice.Builder(new JSONObject(jsonParams.get("adChoice"))));
            } catch (JSONException ignore) {

            }

        }
        /**
         * Unlike the map form, each section here must already be a nested JSON object;
         * optJSONObject returns null for a missing key or a non-object value, so such sections are
         * skipped and nothing is thrown.
         */
        public Builder(@NonNull final JSONObject json) {
            if (json.optJSONObject("native") != null)
                adDataBuilder = new AdData.Builder(json.optJSONObject("native"));
            if (json.optJSONObject("callbacks") != null)
                callbacksBuilder = new Callbacks.Builder(json.optJSONObject("callbacks"));
            if (json.optJSONObject("url") != null)
                clickUrlBuilder = new ClickUrl.Builder(json.optJSONObject("url"));
            if (json.optJSONObject("adChoice") != null && adDataBuilder != null)
                adDataBuilder.setAdChoice(new AdData.AdChoice.Builder(json.optJSONObject("adChoice")));

        }

        /**
         * Replaces any ad data parsed so far, including an ad choice attached during parsing, with
         * a builder copied from the given object.
         */
        @NonNull
        public Builder setAdData(@NonNull final AdData adData) {
            adDataBuilder = adData.newBuilder();
            return this;
        }

        /**
         * Edits the current ad data builder, or a fresh empty one, which lets an ad that came
         * without a "native" section still build. The builder the setter returns is kept; if it
         * returns null, build() returns null.
         */
        @NonNull
        public Builder setAdData(@NonNull final Setter<AdData.Builder> setter) {
            if (adDataBuilder == null) {
                adDataBuilder = new AdData.Builder();
            }
            adDataBuilder = setter.set(adDataBuilder);
            return this;
        }

        /**
         * Ad data and callbacks are both required, and a missing click URL is allowed. For
         * example, params holding only "native" and "callbacks" give an ad whose clickUrl is null.
         */
        @Nullable
        public NativeAdData build() {
            //noinspection ConstantConditions
            if (adDataBuilder == null) {
                return null;
            }
            if (callbacksBuilder == null) {
                return null;
            }
            return new NativeAdData(
                    adDataBuilder.build(),
                    callbacksBuilder.build(),
                    clickUrlBuilder == null ? null : clickUrlBuilder.build()
            );
        }
    }

    /**
     * Destination for a click, held as two optional URLs where the second is used only if the
     * first cannot be opened.
     */
    public static class ClickUrl {

        @Nullable
        private final String directUrl;
        @Nullable
        private final String fallbackUrl;

        @VisibleForTesting
        ClickUrl(@Nullable final String directUrl, @Nullable final String fallbackUrl) {
            this.directUrl = directUrl;
            this.fallbackUrl = fallbackUrl;
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is needed because Android rejects starting an activity from a
         * non-Activity context, such as an application context, without it.
         */
        @NonNull
        private static Intent createViewIntent(@NonNull final String url) {
            return new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        /**
         * The fallback is tried only when the direct URL is empty or no installed activity can
         * handle it. When both fail, nothing is opened and only a log line is left.
         */
        public void openDestinationUrl(@NonNull final Context context) {
            if (!openUrl(context, directUrl)) {
                openUrl(context, fallbackUrl);
            }
        }

        /**
         * Returns true once the activity has been started. It returns false for a null or empty
         * URL, and when ActivityNotFoundException says no app handles the intent; any other
         * exception from startActivity reaches the caller.
         */
        boolean openUrl(final Context context, final String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Intent intent = createViewIntent(url);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                PrivitoLogger.error("Cannot open " + intent.toUri(0));
                return false;
            }
        }

        @NonNull
        public Builder newBuilder() {
            return new Builder(this);
        }

        public static class Builder {

            @Nullable
            private final String directUrl;
            @Nullable
            private final String fallbackUrl;

            /**
             * Copies both URLs as they are, so build() gives an equal ClickUrl.
             */
            public Builder(@NonNull final ClickUrl clickUrl) {
                directUrl = clickUrl.directUrl;
                fallbackUrl = clickUrl.fallbackUrl;
            }


            /**
             * Reads the "direct" and "fallback" keys, and a key that is absent is left null.
             */
            public Builder(@NonNull final JSONObject jsonObject) {
                directUrl = jsonObject.optString("direct", null);
                fallbackUrl = jsonObject.optString("fallback", null);
            }

            /**
             * Returns null only when both URLs are null or empty; a single usable URL of either
             * kind is enough.
             */
            @Nullable
            public ClickUrl build() {
                if (TextUtils.isEmpty(directUrl) && TextUtils.isEmpty(fallbackUrl)) {
                    return null;
                }
                return new ClickUrl(
                        directUrl,
                        fallbackUrl
                );
            }
        }
    }

    /**
     * Lists of tracking URLs for clicks and impressions, exposed as read-only views.
     */
    public static class Callbacks {

        @NonNull
        public final List<String> clickUrls;
        @NonNull
        public final List<String> impressionUrls;

        /**
         * The lists are wrapped, not copied, in unmodifiable views, so callers cannot add or
         * remove entries through these fields.
         */
        private Callbacks(@NonNull final List<String> clickUrls, @NonNull final List<String> impressionUrls) {
            this.clickUrls = Collections.unmodifiableList(clickUrls);
            this.impressionUrls = Collections.unmodifiableList(impressionUrls);
        }

        @NonNull
        public Builder newBuilder() {
            return new Builder(this);
        }

        /**
         * Collects one URL list. It stays null until given a source, so a list that was never set
         * becomes empty rather than null.
         */
        public static class ListBuilder {

            @Nullable
            private List<String> urls;

            public ListBuilder() {
            }

            /**
             * Copies the given list, so later edits to the builder's list cannot reach the list
             * the source object exposes.
             */
            public ListBuilder(@NonNull final List<String> urls) {
                this.urls = new ArrayList<>(urls);
            }
            /**
             * Entries that come out null or empty are dropped, and the order is kept. For example,
             * ["a", "", "b"] yields [a, b], and the capacity is sized to the array's full length
             * of 3.
             */
            public ListBuilder(@NonNull final JSONArray urls) {
                final int length = urls.length();
                this.urls = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    String url = urls.optString(i, null);
                    if (!TextUtils.isEmpty(url)) {
                        this.urls.add(url);
                    }
                }
            }

            /**
             * Returns the builder's own list, so Callbacks wraps that same list; an unset builder
             * gives a shared immutable empty list.
             */
            @NonNull
            public List<String> build() {
                if (urls == null) {
                    return Collections.emptyList();
                }
                return urls;
            }
        }

        public static class Builder {

            @Nullable
            private ListBuilder clickUrlsBuilder;
            @Nullable
            private ListBuilder impressionUrlsBuilder;

            /**
             * Copies both lists through ListBuilder, so changes made through the new builder never
             * touch the original Callbacks.
             */
            public Builder(@NonNull final Callbacks callbacks) {
                clickUrlsBuilder = new ListBuilder(callbacks.clickUrls);
                impressionUrlsBuilder = new ListBuilder(callbacks.impressionUrls);
            }

            /**
             * Reads the "click" and "impression" arrays. A key that is missing or holds no array
             * leaves its list builder null, and build() later turns it into an empty list.
             */
            public Builder(@NonNull final JSONObject jsonObject) {
                if (jsonObject.optJSONArray("click") != null)
                    clickUrlsBuilder = new ListBuilder(jsonObject.optJSONArray("click"));
                if (jsonObject.optJSONArray("impression") != null)
                    impressionUrlsBuilder = new ListBuilder(jsonObject.optJSONArray("impression"));
            }
            /**
             * Fills in empty list builders for either side that was never set, which is why the
             * result never holds a null list.
             */
            @NonNull
            public Callbacks build() {
                if (clickUrlsBuilder == null) {
                    clickUrlsBuilder = new ListBuilder();
                }
                if (impressionUrlsBuilder == null) {
                    impressionUrlsBuilder = new ListBuilder();
                }
                return new Callbacks(clickUrlsBuilder.build(), impressionUrlsBuilder.build());
            }
        }
    }

    /**
     * Content shown in the ad. Every field may be null, because each nested builder yields null
     * when its required data is missing.
     */
    public static class AdData {

        @Nullable
        public final Image image;
        @Nullable
        public final Image icon;
        @Nullable
        public final VastTag vastTag;
        @Nullable
        public final String text;
        @Nullable
        public final String title;
        @Nullable
        public final String callToAction;
        @Nullable
        public final Rating starRating;
        @Nullable
        public final AdChoice adChoice;

        private AdData(@Nullable final Image image, @Nullable final Image icon,
                       @Nullable final VastTag vastTag, @Nullable final String text,
                       @Nullable final String title, @Nullable final String callToAction,
                       @Nullable final Rating starRating, @Nullable AdChoice adChoice) {
            this.image = image;
            this.icon = icon;
            this.vastTag = vastTag;
            this.text = text;
            this.title = title;
            this.callToAction = callToAction;
            this.starRating = starRating;
            this.adChoice = adChoice;
        }

        /**
         * Returns the same instance when there is no VAST tag, no VAST model or no media model.
         * Otherwise it builds a copy in which only the VAST model is rebuilt, with its media
         * model's cache status replaced. The inner setter casts the value it is given to
         * VastMediaModel.Builder, so any other type would throw ClassCastException.
         */
        @NonNull
        public static AdData updateCacheStatus(@NonNull final AdData adData, @NonNull final CacheStatus cacheStatus) {
            if (adData.vastTag == null || adData.vastTag.vast == null || adData.vastTag.vast.mediaModel == null) {
                return adData;
            }
            return adData.newBuilder()
                    .setVastTag(new NativeAdData.Setter<VastTag.Builder>() {
                        @Override
                        public VastTag.Builder set(@NonNull VastTag.Builder value) {
                            return value.setVast(adData.vastTag.vast.newBuilder()
                                    .setVastMediaModel(new VastModel.Setter() {
                                        @Override
                                        public Object set(@NonNull Object value) {
                                            return ((VastMediaModel.Builder) value).setCacheStatus(cacheStatus);
                                        }
                                    }).build());
                        }
                    })
                    .build();
        }

        @NonNull

        public Builder newBuilder() {
            return new Builder(this);
        }

        /**
         * Optional ad-choices badge. It is built only when both an icon and a click URL are
         * present.
         */
        public static class AdChoice {

            @NonNull
            public final Image icon;
            @Nullable
            public final String iconCaption;
            @NonNull
            public final String clickUrl;

            private AdChoice(@NonNull final Image icon, @Nullable final String iconCaption, @NonNull final String clickUrl) {
                this.icon = icon;
                this.iconCaption = iconCaption;
                this.clickUrl = clickUrl;
            }

            @NonNull
            public Builder newBuilder() {
                return new Builder(this);
            }

            public static class Builder {

                @Nullable
                private Image.Builder iconBuilder;
                @Nullable
                private String iconCaption;
                @Nullable
                private String clickUrl;

                public Builder() {
                }

                /**
                 * Copies the existing icon into a builder, and the caption and click URL as they
                 * are.
                 */
                public Builder(@NonNull final AdChoice adChoice) {
                    iconBuilder = adChoice.icon.newBuilder();
                    iconCaption = adChoice.iconCaption;
                    clickUrl = adChoice.clickUrl;
                }

                /**
                 * The "icon" value is taken as an image URL. The caption and the click URL are
                 * read as optional strings, and a missing key leaves its field null.
                 */
                public Builder(@NonNull final JSONObject jsonObject) {
                    if (jsonObject.optString("icon", null) != null)
                        iconBuilder = new Image.Builder().setUrl(jsonObject.optString("icon", null));
                    iconCaption = jsonObject.optString("iconCaption", null);
                    clickUrl = jsonObject.optString("clickUrl", null);
                }

                /**
                 * Edits the icon builder, creating an empty one first when none exists; the
                 * builder the setter returns replaces the old one.
                 */
                @NonNull
                public Builder setIcon(@NonNull final Setter<Image.Builder> setter) {
                    if (iconBuilder == null) {
                        iconBuilder = new Image.Builder();
                    }
                    iconBuilder = setter.set(iconBuilder);
                    return this;
                }

                @NonNull
                public Builder setIconCaption(@Nullable final String iconCaption) {
                    this.iconCaption = iconCaption;
                    return this;
                }

                @NonNull
                public Builder setClickUrl(@Nullable final String clickUrl) {
                    this.clickUrl = clickUrl;
                    return this;

                }

                /**
                 * Returns null when the icon has neither a drawable nor a URL, or when the click
                 * URL is null or empty, so a half-filled badge is dropped from the built AdData.
                 */
                @Nullable
                public AdChoice build() {
                    Image icon = iconBuilder == null ? null : iconBuilder.build();
                    if (icon == null) {
                        return null;
                    }
                    if (TextUtils.isEmpty(clickUrl)) {
                        return null;
                    }
                    return new AdChoice(icon, iconCaption, clickUrl);
                }
            }

        }

        /**
         * An image given by a URL, by a loaded drawable, or by both, with an optional pixel size.
         */
        public static class Image {

            @Nullable
            public final String url;
            @Nullable
            public final Drawable drawable;

            @Nullable
            public final SizePixels sizePixels;

            private Image(@Nullable final String url, @Nullable final Drawable drawable, @Nullable SizePixels sizePixels) {
                this.url = url;
                this.drawable = drawable;
                this.sizePixels = sizePixels;
            }

            @NonNull
            public Builder newBuilder() {
                return new Builder(this);
            }

            public static class Builder {

                @Nullable
                private String url;
                @Nullable
                private Drawable drawable;
                @Nullable
                private SizePixels.Builder sizePixelsBuilder;

                public Builder() {
                }

                /**
                 * Copies the URL, the drawable and the size.
                 */
                public Builder(@NonNull final Image image) {
                    url = image.url;
                    drawable = image.drawable;
                    sizePixelsBuilder = image.sizePixels == null ? null : image.sizePixels.newBuilder();
                }

                @NonNull
                public Builder setUrl(@Nullable final String url) {
                    this.url = url;
                    return this;
                }

                @NonNull
                public Builder setDrawable(@Nullable final Drawable drawable) {
                    this.drawable = drawable;
                    return this;
                }

                @NonNull
                public Builder setSizePixels(@Nullable final SizePixels.Builder sizePixels) {
                    this.sizePixelsBuilder = sizePixels;
                    return this;
                }

                /**
                 * A drawable alone is enough, so an image already loaded needs no URL. Only the
                 * case with no drawable and an empty URL gives null. A size missing a dimension
                 * builds to null without discarding the image.
                 */
                @Nullable
                public Image build() {
                    if (drawable == null && TextUtils.isEmpty(url)) {
                        return null;
                    }
                    return new Image(
                            url,
                            drawable,
                            sizePixelsBuilder != null ? sizePixelsBuilder.build() : null
                    );
                }
            }

            /**
             * Pixel dimensions of an image. Both values are set in the constructor and cannot
             * change afterwards.
             */
            public static final class SizePixels {

                public final int width;
                public final int height;

                public SizePixels(final int width, final int height) {
                    this.width = width;
                    this.height = height;
                }

                /**
                 * Width over height as a float, for example 1200 by 627 gives about 1.914. A zero
                 * height returns 1 instead of dividing by zero.
                 */
                @SuppressWarnings("WeakerAccess")
                public float getAspectRatio() {
                    return height != 0 ? width * 1.f / height : 1;
                }

                @NonNull
                public Builder newBuilder() {
                    return new Builder(this);
                }

                /**
                 * Boxed fields tell an unset dimension apart from a real zero.
                 */
                public static class Builder {

                    @Nullable
                    private Integer width;
                    @Nullable
                    private Integer height;

                    public Builder() {
                    }

                    private Builder(@NonNull final SizePixels sizePixels) {
                        width = sizePixels.width;
                        height = sizePixels.height;
                    }

                    @NonNull
                    public Builder setWidth(@Nullable final Integer width) {
                        this.width = width;
                        return this;
                    }

                    @NonNull
                    public Builder setHeight(@Nullable final Integer height) {
                        this.height = height;
                        return this;
                    }

                    /**
                     * Needs both dimensions; either one unset gives null, while explicit zeros
                     * still build a size.
                     */
                    @Nullable
                    public SizePixels build() {
                        if (width == null) {
                            return null;
                        }
                        if (height == null) {
                            return null;
                        }
                        return new SizePixels(width, height);
                    }
                }
            }
        }

        /**
         * A VAST ad in raw XML form, parsed model form, or both.
         */
        public static class VastTag {

            @Nullable
            public final String xml;
            @Nullable
            public final VastModel vast;

            private VastTag(@Nullable final String xml, @Nullable final VastModel vast) {
                this.xml = xml;
                this.vast = vast;
            }

            @NonNull
            public Builder newBuilder() {
                return new Builder(this);
            }

            public static class Builder {

                @Nullable
                private String xml;
                @Nullable
                private VastModel vast;

                public Builder() {
                }

                public Builder(@NonNull final VastTag vastTag) {
                    xml = vastTag.xml;
                    vast = vastTag.vast;
                }

                @NonNull
                public Builder setXml(@Nullable final String xml) {
                    this.xml = xml;
                    return this;
                }

                @NonNull
                public Builder setVast(@Nullable final VastModel vast) {
                    this.vast = vast;
                    return this;
                }

                /**
                 * Returns null only when there is no model and the XML is null or empty; either
                 * form alone is enough.
                 */
                @Nullable
                public VastTag build() {
                    if (vast == null && TextUtils.isEmpty(xml)) {
                        return null;
                    }
                    return new VastTag(xml, vast);
                }
            }
        }

        /**
         * Star rating given as a value on a scale.
         */
        public static class Rating {

            public final double value;
            public final double scale;

            private Rating(double value, double scale) {
                this.value = value;
                this.scale = scale;
            }

            public Builder newBuilder() {
                return new Builder(this);
            }

            public static class Builder {

                @Nullable
                private Double value;
                @Nullable
                private Double scale;

                private Builder(@NonNull final Rating starRating) {
                    value = starRating.value;
                    scale = starRating.scale;
                }

                public Builder() {
                }

                @NonNull
                public Builder setValue(@Nullable final Double value) {
                    this.value = value;
                    return this;
                }

                @NonNull
                public Builder setScale(@Nullable final Double scale) {
                    this.scale = scale;
                    return this;
                }

                /**
                 * A missing value gives null. A missing scale defaults to 5.0 and is written back
                 * into the builder, so later builds keep 5.0 too. For example, a JSON starRating
                 * of 4.2 becomes Rating(4.2, 5.0).
                 */
                @Nullable
                public Rating build() {
                    if (value == null) {
                        return null;
                    }
                    if (scale == null) {
                        scale = 5.0;
                    }
                    return new Rating(value, scale);
                }
            }
        }

        /**
         * Mutable form of AdData. Nested parts are held as builders so that a Setter can change
         * one part without rebuilding the others.
         */
        public static class Builder {

            @Nullable
            private Image.Builder imageBuilder;
            @Nullable
            private Image.Builder iconBuilder;
            @Nullable
            private VastTag.Builder vastTagBuilder;
            @Nullable
            private String text;
            @Nullable
            private String title;
            @Nullable
            private String callToAction;
            @Nullable
            private Rating.Builder starRatingBuilder;
            @Nullable
            private AdChoice.Builder adChoiceBuilder;

            public Builder() {
            }

            /**
             * Turns each non-null nested part back into a builder and copies the plain strings, so
             * an AdData can be rebuilt unchanged or partly edited.
             */
            public Builder(@NonNull final AdData adData) {
                imageBuilder = adData.image == null ? null : adData.image.newBuilder();
                iconBuilder = adData.icon == null ? null : adData.icon.newBuilder();
                vastTagBuilder = adData.vastTag == null ? null : adData.vastTag.newBuilder();
                text = adData.text;
                title = adData.title;
                callToAction = adData.callToAction;
                starRatingBuilder = adData.starRating == null ? null : adData.starRating.newBuilder();

                adChoiceBuilder = adData.adChoice != null ? adData.adChoice.newBuilder() : null;
            }

            /**
             * The "image", "icon" and "vasttag" values are taken as URLs and raw XML, and
             * "callToActionTitle" fills callToAction. The ad choice is not read here;
             * NativeAdData.Builder attaches it from its own top-level key. The -1 default of
             * optDouble marks a missing or non-numeric star rating, so a stored rating of exactly
             * -1 is also treated as absent.
             */
            public Builder(@NonNull final JSONObject jsonObject) {
                if (jsonObject.optString("image", null) != null)
                    imageBuilder = new Image.Builder().setUrl(jsonObject.optString("image", null));
                if (jsonObject.optString("icon", null) != null)
                    iconBuilder = new Image.Builder().setUrl(jsonObject.optString("icon", null));
                if (jsonObject.optString("vasttag", null) != null)
                    vastTagBuilder = new VastTag.Builder().setXml(jsonObject.optString("vasttag", null));
                text = jsonObject.optString("text", null);
                title = jsonObject.optString("title", null);
                callToAction = jsonObject.optString("callToActionTitle", null);
                if (jsonObject.optDouble("starRating", -1) != -1)
                    starRatingBuilder = new Rating.Builder().setValue(jsonObject.optDouble("starRating"));
            }

            /**
             * This and the other Setter-based methods share one pattern: create an empty builder
             * if none exists, pass it to the setter, and keep whatever it returns. A null return
             * clears that part.
             */
            @NonNull
            public Builder setImage(@NonNull final Setter<Image.Builder> setter) {
                if (imageBuilder == null) {
                    imageBuilder = new Image.Builder();
                }
                imageBuilder = setter.set(imageBuilder);
                return this;
            }

            @NonNull
            public Builder setIcon(@NonNull final Setter<Image.Builder> setter) {
                if (iconBuilder == null) {
                    iconBuilder = new Image.Builder();
                }
                iconBuilder = setter.set(iconBuilder);
                return this;
            }

            @NonNull
            public Builder setVastTag(@NonNull final Setter<VastTag.Builder> setter) {
                if (vastTagBuilder == null) {
                    vastTagBuilder = new VastTag.Builder();
                }
                vastTagBuilder = setter.set(vastTagBuilder);
                return this;
            }

            @NonNull
            public Builder setText(@Nullable final String text) {
                this.text = text;
                return this;
            }

            @NonNull
            public Builder setTitle(@Nullable final String title) {
                this.title = title;
                return this;
            }

            @NonNull
            public Builder setCallToAction(@Nullable final String callToAction) {
                this.callToAction = callToAction;
                return this;
            }

            @NonNull
            public Builder setStarRating(@NonNull final Setter<Rating.Builder> setter) {
                if (starRatingBuilder == null) {
                    starRatingBuilder = new Rating.Builder();
                }
                starRatingBuilder = setter.set(starRatingBuilder);
                return this;
            }

            /**
             * Replaces the ad choice builder as a whole, and passing null removes the badge.
             */
            @NonNull
            public Builder setAdChoice(@Nullable final AdChoice.Builder adChoiceBuilder) {
                this.adChoiceBuilder = adChoiceBuilder;
                return this;
            }

            @NonNull
            public Builder setAdChoice(@NonNull Setter<AdChoice.Builder> setter) {
                if (adChoiceBuilder == null) {
                    adChoiceBuilder = new AdChoice.Builder();
                }
                adChoiceBuilder = setter.set(adChoiceBuilder);
                return this;
            }

            /**
             * Never returns null. Each nested part builds on its own, so an invalid image, rating
             * or badge becomes a null field without failing the rest of the ad.
             */
            @NonNull
            public AdData build() {
                return new AdData(
                        imageBuilder == null ? null : imageBuilder.build(),
                        iconBuilder == null ? null : iconBuilder.build(),
                        vastTagBuilder == null ? null : vastTagBuilder.build(),
                        text,
                        title,
                        callToAction,
                        starRatingBuilder == null ? null : starRatingBuilder.build(),
                        adChoiceBuilder == null ? null : adChoiceBuilder.build()
                );
            }
        }
    }

    /**
     * Callback for editing a nested builder in place. It receives the current builder and returns
     * the builder to keep, usually the same one after chained setter calls.
     */
    public interface Setter<T> {
        T set(@NonNull T t);
    }
}
