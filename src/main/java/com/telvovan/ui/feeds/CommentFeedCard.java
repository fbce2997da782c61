/*
 * A native ad row for comment lists: BUILDER reuses FeedCard.builder with the comment_feed_card
 * layout, so it binds the same ad part ids as FeedCard and only the inflated layout differs.
 */
package com.telvovan.ui.feeds;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.privito.sdk.banner.NativeAdView;
import com.telvovan.ui.R;

/**
 * Native ad shown as a row of the comment list of the player screens (layout comment_feed_card).
 */
public class CommentFeedCard extends NativeAdView {

    /**
     * The comment layout's root has to be a NativeAdView, because the shared builder casts it.
     */
    @NonNull
    public static final NativeAdView.Builder BUILDER = FeedCard.builder(R.layout.comment_feed_card);

    public CommentFeedCard(@NonNull Context context) {
        super(context);
    }

    public CommentFeedCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentFeedCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
