package com.privito.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * True when the view is attached, shown and its window is visible.
     */
    public static boolean isShowable(@Nullable View view) {
        return view != null && view.getWindowToken() != null && view.isShown();
    }

    /**
     * The content root of the view's activity, else the root of the view's own hierarchy.
     */
    @Nullable
    public static View getRootView(@Nullable View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final View content = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {
                return content;
            }
        }
        final View root = view.getRootView();
        if (root == null) {
            return null;
        }
        final View content = root.findViewById(android.R.id.content);
        return content != null ? content : root;
    }

    /**
     * The highest ancestor of the view that is still a View (the view itself when it has no parent).
     */
    @Nullable
    public static View getTopmostView(@Nullable View view) {
        if (view == null) {
            return null;
        }
        View top = view;
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            top = (View) parent;
            parent = parent.getParent();
        }
        return top;
    }
}
