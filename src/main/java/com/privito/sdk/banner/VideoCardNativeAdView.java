/*
 * Gives a native ad view whose shared builder inflates the video card layout and registers its
 * child view ids for icon, media container, cover image, text, title, call to action, star rating,
 * ad choices and attribution.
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
public class VideoCardNativeAdView extends NativeAdView {

    @NonNull
    public static final Builder BUILDER = new NativeAdView.Builder() {

        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup root) {
            // Both creation paths go through inflateView.
            return inflateView(context, root);
        }

        @NonNull
        public VideoCardNativeAdView inflateView(@NonNull Context context, @Nullable ViewGroup root) {
            // The layout root must be this class for the cast to succeed. It is not attached to
            // root, which supplies only layout params, so the caller adds the view.
            VideoCardNativeAdView view = (VideoCardNativeAdView)
                    LayoutInflater.from(context)
                            .inflate(R.layout.amp_core_native_ad_video_card, root, false);
            // Each setter is given the resource id of a child in the inflated layout.
            view.setIconView(R.id.native_ad_icon);
            view.setMediaContainerView(R.id.native_ad_media_container);
            view.setCoverImageView(R.id.native_ad_image);
            view.setTextView(R.id.native_ad_text);
            view.setTitleView(R.id.native_ad_title);
            view.setCallToActionView(R.id.native_ad_call_to_action);
            view.setStarRatingView(R.id.native_ad_star_rating);
            view.setAdChoiceContainerView(R.id.native_ad_choices_container);
            view.setAdChoiceIconView(R.id.native_ad_choices_icon);
            view.setAdAttributionView(R.id.native_ad_attribution);
            return view;
        }

    };

    public VideoCardNativeAdView(@NonNull Context context) {
        super(context);
    }

    public VideoCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCardNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
