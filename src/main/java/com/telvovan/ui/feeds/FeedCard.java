/*
 * Provides native ad rows for lists. builder(layout) returns a NativeAdView.Builder that inflates
 * the given layout and binds the icon, title, text, call to action, star rating, ad choices and
 * attribution views by id. BUILDER applies it to feed_card, and CommentFeedCard applies it to its
 * own layout, so every layout passed in is bound with the same set of ids.
 */
package com.telvovan.ui.feeds;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.telvovan.ui.R;

/**
 * Native ad shown as a row of the app's video and audio lists (layout feed_card).
 */
public class FeedCard extends NativeAdView {

    @NonNull
    public static final NativeAdView.Builder BUILDER = builder(R.layout.feed_card);

    /**
     * Inflates the card layout (its root a NativeAdView) and binds the ad's parts to their ids.
     */
    @NonNull
    static NativeAdView.Builder builder(final int layout) {
        return new NativeAdView.Builder() {
            @NonNull
            @Override
            public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
                // attachToRoot is false, so the list attaches the row itself and the parent only
                // lends its layout params. A root of any other type fails the cast with a
                // ClassCastException.
                final NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layout, parent, false);
                adView.setIconView(R.id.native_ad_icon);
                adView.setTitleView(R.id.native_ad_title);
                adView.setTextView(R.id.native_ad_text);
                adView.setCallToActionView(R.id.native_ad_call_to_action);
                adView.setStarRatingView(R.id.native_ad_star_rating);
                adView.setAdChoiceContainerView(R.id.native_ad_choices_container);
                adView.setAdChoiceIconView(R.id.native_ad_choices_icon);
                adView.setAdAttributionView(R.id.native_ad_attribution);
                return adView;
            }
        };
    }

    /**
     * The three standard View constructors let the card be built in code or inflated from XML.
     */
    public FeedCard(@NonNull Context context) {
        super(context);
    }

    public FeedCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
