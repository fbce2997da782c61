/*
 * Native ad view for a feed card layout, created through the static BUILDER. The builder inflates
 * the card layout without attaching it to the parent, so the caller adds it. It then binds each
 * child id to its role so rendering code can fill it: icon, text, title, call to action, rating,
 * ad-choices container and icon, and attribution.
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

@Keep
@SuppressWarnings("unused")
public class FeedCardNativeAdView extends NativeAdView {
    /**
     * Shared stateless builder, and each call inflates a new view.
     */
    @NonNull
    public static final NativeAdView.Builder BUILDER = new FeedCardNativeAdView.FeedCardNativeAdViewBuilder();

    public FeedCardNativeAdView(@NonNull Context context) {
        super(context);
    }

    public FeedCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static class FeedCardNativeAdViewBuilder implements Builder {
        @Override
        @NonNull
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return inflateAdView(context, parent);
        }

        @NonNull
        public FeedCardNativeAdView inflateAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // The cast requires the layout's root element to be this class. Because attachToRoot
            // is false, the parent supplies only layout parameters.
            final FeedCardNativeAdView adView = (FeedCardNativeAdView) inflater.inflate(R.layout.amp_core_native_ad_list_card, parent, false);
            adView.setIconView(R.id.native_ad_icon);
            adView.setTextView(R.id.native_ad_text);
            adView.setTitleView(R.id.native_ad_title);
            adView.setCallToActionView(R.id.native_ad_call_to_action);
            adView.setStarRatingView(R.id.native_ad_star_rating);
            adView.setAdChoiceContainerView(R.id.native_ad_choices_container);
            adView.setAdChoiceIconView(R.id.native_ad_choices_icon);
            adView.setAdAttributionView(R.id.native_ad_attribution);
            return adView;
        }
    }
}
