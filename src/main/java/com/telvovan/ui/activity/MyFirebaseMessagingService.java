/*
 * Turns Firebase data messages into tappable notifications for new video or audio items.
 * onMessageReceived reads message, type, action and a JSON details array, checks the NOTIFICATION
 * preference, and downloads a preview image with getBitmapFromURL into bitmapVideo or bitmapAudio.
 * It then calls notify, which builds an intent for VideoPlayerActivity or AudioPlayActivity from
 * the JSON fields and posts a big-picture notification. The bitmap fields are shared per service
 * instance and written just before notify reads them, so the download must finish first. Messages
 * with other actions or types produce no notification.
 */
package com.telvovan.ui.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvovan.ui.R;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private String message, type, action;
    private String tittle;
    Bitmap bitmapAudio, bitmapVideo;
    /**
     * Used both when creating the channel on Android O and later and when building each
     * notification; the two must match for the notification to appear there.
     */
    private String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
    /**
     * Every notify call posts under this one id, so a new notification replaces the previous one
     * instead of stacking.
     */
    private int Notification_ID = 132;
    Preferences preference;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            preference = Preferences.getInstance(this);
            message = remoteMessage.getData().get("message");
            type = remoteMessage.getData().get("type");
            action = remoteMessage.getData().get("action");
            System.out.println("message:" + message);
            System.out.println("type:" + type);
            System.out.println("action:" + action);

            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // "details" must be a JSON array whose first element describes the item. A missing,
            // malformed or empty array, or a missing action or type, throws; the exception is
            // logged and the message dropped.
            JSONArray jsonArray = new JSONArray(remoteMessage.getData().get("details"));
            JSONObject object = jsonArray.getJSONObject(0);
            Log.d(TAG, "object: " + object);
            // Notifications are shown only when the stored NOTIFICATION preference equals "true";
            // a null preference object or constant suppresses them. This check runs after details
            // is parsed, so a bad payload is logged even when notifications are off.
            if (preference == null || AppConstants.NOTIFICATION == null || !preference.getString(AppConstants.NOTIFICATION).equals("true")) {
                System.out.println("Notification are off from application");
                Log.e("Fire Error", "Notification are off from application");
            } else if ((action.equalsIgnoreCase("add") || action.equalsIgnoreCase("murga")) && type.equalsIgnoreCase("video")) {
                // Blocking network download; a null result from an I/O error is passed on to
                // notify as it is.
                bitmapVideo = getBitmapFromURL(object.getString("thumbnail"));
                notify(message, object, "Video");
            } else if ((action.equalsIgnoreCase("add") || action.equalsIgnoreCase("murga")) && type.equalsIgnoreCase("audio")) {
                bitmapAudio = getBitmapFromURL(object.getString("imagefile"));
                notify(message, object, "Audio");
            }
        } catch (Exception e) {
            Log.e("Fire Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Opens SplashActivity; request code 0 with FLAG_ONE_SHOT makes the pending intent usable
        // once, and notification id 0 makes each call replace the last one posted by this method.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void notify(String content, JSONObject object, String type) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating a channel whose id already exists adds no
        // new channel, so this runs on every message without duplicates.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        try {
            // type is the capitalised label passed by onMessageReceived, matched
            // case-insensitively; any other value posts nothing.
            if (type.equalsIgnoreCase("Video")) {
                Intent notificationintent = new Intent(this, VideoPlayerActivity.class);

                // Each extra comes from a required JSON key; a missing key throws JSONException,
                // which the catch below logs, and no notification is posted.
                notificationintent.putExtra("video_tittle", object.getString("title"));
                notificationintent.putExtra("video_desctiption", object.getString("description"));
                notificationintent.putExtra("video_Rating", object.getString("rating_value"));
                notificationintent.putExtra("video_IsFavourite", object.getString("isfavorite"));
                notificationintent.putExtra("video_embed_id", object.getString("video_embed_id"));
                notificationintent.putExtra("video_viewcount", object.getString("viewCount"));
                notificationintent.putExtra("video_id", object.getString("id"));
                notificationintent.putExtra("from", "notification");

                BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
                // A random request code keeps each PendingIntent distinct, so extras from an
                // earlier notification are not reused for this one; FLAG_ONE_SHOT lets it fire
                // only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationintent, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                // The title and the big-picture summary both show the message text, and the sound
                // is a raw resource addressed through an android.resource URI. On O and later, the
                // channel settings decide the sound instead.
                Notification notification = mBuilder.setContentTitle(content).setContentIntent(contentIntent).setAutoCancel(true).setStyle(new NotificationCompat.BigPictureStyle(mBuilder).bigPicture(bitmapVideo).setSummaryText(content)).setSmallIcon(R.mipmap.murga123).setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.murga_sound)).build();
                if (mNotificationManager != null) {
                    mNotificationManager.notify(Notification_ID, notification);
                }

            } else if (type.equalsIgnoreCase("Audio")) {
                Intent notificationintent = new Intent(this, AudioPlayActivity.class);
                // The audio branch also passes the audio file URL and image, and it reads the view
                // count from "views" rather than "viewCount".
                notificationintent.putExtra("url", object.getString("audiofile"));
                notificationintent.putExtra("audio_tittle", object.getString("title"));
                notificationintent.putExtra("audio_desctiption", object.getString("description"));
                notificationintent.putExtra("audio_Rating", object.getString("rating_value"));
                notificationintent.putExtra("audio_IsFavourite", object.getString("isfavorite"));
                notificationintent.putExtra("audio_viewcount", object.getString("views"));
                notificationintent.putExtra("audio_image", object.getString("imagefile"));
                notificationintent.putExtra("audio_id", object.getString("id"));
                notificationintent.putExtra("from", "notification");

                BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
                PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationintent, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                Notification notification = mBuilder.setContentTitle(content).setContentIntent(contentIntent).setAutoCancel(true).setStyle(new NotificationCompat.BigPictureStyle(mBuilder).bigPicture(bitmapAudio).setSummaryText(content)).setSmallIcon(R.mipmap.murga123).setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.murga_sound)).build();
                if (mNotificationManager != null) {
                    mNotificationManager.notify(Notification_ID, notification);
                }
            }
        } catch (Exception e) {
            Log.e("Fire Error1", e.getMessage());
            e.printStackTrace();
        }
    }

    public Bitmap getBitmapFromURL(String src) {
        // Opens a connection, connects and decodes the response body; decodeStream yields null if
        // the data is not an image, and any IOException, including a malformed URL, also returns
        // null.
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {

            Log.e("Fire Error2", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Only logs the token at error level; unlike onTokenRefresh in
        // MyFirebaseInstanceIDService, it does not send the token to the server.
        Log.e("token", s);
    }
}
