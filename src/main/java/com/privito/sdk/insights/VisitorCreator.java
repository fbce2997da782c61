/*
 * Makes and stores a visitor identity only when none is saved yet. createVisitor tries the
 * advertising id, then the Android ID, then a random UUID, takes the first non-empty one and marks
 * it with the matching IdType. run saves the result through VisitorStore, so later runs find it
 * and return early.
 */
package com.privito.sdk.insights;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.device.AdvertisingIdInfoRetriever;

import java.util.UUID;

class VisitorCreator implements Runnable {
    @NonNull
    private final Context context;

    VisitorCreator(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // check for existing visitor identifier, create new if there is none
        final Visitor visitor = VisitorStore.loadVisitor(context);
        // An existing visitor is never replaced here, so the id chosen first stays even if an
        // advertising id becomes available later.
        if (visitor != null) {
            return;
        }
        final Visitor newVisitor = createVisitor();
        if (newVisitor != null) {
            VisitorStore.saveVisitor(context, newVisitor);
        }
    }

    @SuppressLint("HardwareIds")
    @Nullable
    Visitor createVisitor() {
        final Visitor.VisitorBuilder visitorBuilder = new Visitor.VisitorBuilder();

        // try to create visitor from advertisement identifier
        final AdvertisingIdInfoRetriever retriever = new AdvertisingIdInfoRetriever(context);
        final String advertisingId = retriever.getAdvertisingId();
        if (!TextUtils.isEmpty(advertisingId)) {
            visitorBuilder
                    .setIdType(Visitor.IdType.GAID)
                    .setVisitorId(advertisingId);
        } else {
            // fallback, try to create visitor from Android ID
            final String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID
            );
            if (!TextUtils.isEmpty(androidId)) {
                visitorBuilder
                        .setIdType(Visitor.IdType.ANDROID_ID)
                        .setVisitorId(androidId);
            } else {
                // fallback of last resort, generate a random UUID
                visitorBuilder
                        .setIdType(Visitor.IdType.INTERNAL_ID)
                        .setVisitorId(UUID.randomUUID().toString());
            }
        }

        // A UUID from the last branch differs on every call, so it lasts only through the saved
        // preferences. Every branch sets both id and type, so build returns null only if the
        // package name is null.
        return visitorBuilder
                .setPackageName(context.getPackageName())
                .build();
    }
}
