/*
 * Builds the default story-card native ad view: BUILDER inflates a fixed layout and registers each
 * ad slot (icon, image, text, title, call-to-action, rating, ad-choices, attribution) by its view
 * id. The constructors only pass through to NativeAdView so the class can be inflated from XML.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.privito.sdk.R;

/**
 * Default Ad View for Story Card Ads. Use {@link NativeAdView.Builder BUILDER} to create a view when
 * building ad adapter via {@link StreamAdAdapter.Builder}.
 */
@Keep
public class StoryCardNativeAdView extends NativeAdView {
    @NonNull
    public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            // Delegates so that callers needing the concrete type can call createStoryCardView
            // directly.
            return createStoryCardView(context, parent);
        }

        @NonNull
        public StoryCardNativeAdView createStoryCardView(@NonNull Context context,
                                                         @Nullable ViewGroup parent) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The cast requires the layout's root element to be a StoryCardNativeAdView. With
            // attachToRoot false, parent only supplies layout params, so the returned view is not
            // yet added to it.
            final StoryCardNativeAdView nativeAdView = (StoryCardNativeAdView) layoutInflater
                    .inflate(R.layout.amp_core_native_ad_story_card, parent, false);
            nativeAdView.setIconView(R.id.native_ad_icon);
            nativeAdView.setCoverImageView(R.id.native_ad_image);
            nativeAdView.setTextView(R.id.native_ad_text);
            nativeAdView.setTitleView(R.id.native_ad_title);
            nativeAdView.setCallToActionView(R.id.native_ad_call_to_action);
            nativeAdView.setStarRatingView(R.id.native_ad_star_rating);
            nativeAdView.setAdChoiceContainerView(R.id.native_ad_choices_container);
            nativeAdView.setAdChoiceIconView(R.id.native_ad_choices_icon);
            nativeAdView.setAdAttributionView(R.id.native_ad_attribution);
            return nativeAdView;
        }
    };

    public StoryCardNativeAdView(@NonNull Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument constructor when inflating the layout; removing it
     * would make inflation fail.
     */
    public StoryCardNativeAdView(@NonNull Context context,
                                 @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryCardNativeAdView(@NonNull Context context,
                                 @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
