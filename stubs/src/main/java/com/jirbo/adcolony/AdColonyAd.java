/*
 * Stand-in for AdColony 2.x's AdColonyAd (ad services are not rebuilt here): one attempt to play a
 * zone's video in a full-screen player. The test video starts at once and ends on the next turn of
 * the main looper, closing the player; closing it earlier ends the attempt the same way.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public abstract class AdColonyAd {

    final String zoneId;
    AdColonyAdListener listener;
    private boolean shown;
    private boolean noFill;
    private boolean notShown;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean shown() {
        return shown;
    }

    public boolean noFill() {
        return noFill;
    }

    public boolean notShown() {
        return notShown;
    }

    public boolean isReady() {
        return "active".equals(AdColony.statusForZone(zoneId));
    }

    public void show() {
        Activity activity = AdColony.activity();
        if (!isReady() || activity == null) {
            noFill = !isReady();
            notShown = true;
            if (listener != null) {
                listener.onAdColonyAdAttemptFinished(this);
            }
            return;
        }
        final Dialog player = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView video = new TextView(activity);
        video.setText("Test Video: AdColony");
        video.setGravity(Gravity.CENTER);
        video.setBackgroundColor(Color.rgb(30, 30, 30));
        video.setTextColor(Color.WHITE);
        player.setContentView(video);
        player.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shown = true;
                finished();
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
                }
            }
        });
        player.show();
        if (listener != null) {
            listener.onAdColonyAdStarted(this);
        }
        AdColony.handler().post(new Runnable() {
            @Override
            public void run() {
                if (player.isShowing()) {
                    player.dismiss();
                }
            }
        });
    }

    /** Called once the video has played, before the listener hears of it. */
    void finished() {
    }
}
