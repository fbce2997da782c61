/*
 * Stand-in for the Facebook SDK's ShareDialog (the SDK is served, but its sharing service can't be
 * reached here). show() records the content as posted and answers the registered callback on the
 * main looper with the new post's id, as the real dialog does once the user has posted.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {

    private static final List<ShareLinkContent> SHARED = new CopyOnWriteArrayList<>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /** What was posted so far in this process, oldest first. */
    public static List<ShareLinkContent> shared() {
        return SHARED;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        SHARED.add(content);
        final String postId = String.valueOf(SHARED.size());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }
}
