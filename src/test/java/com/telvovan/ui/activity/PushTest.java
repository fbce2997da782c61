/*
 * Runs the app's Firebase services under Robolectric against the local server that TestApi starts.
 * The first test checks that a refreshed token shows up among the server's devices. The other
 * tests build a data message in receive, hand it to a newly set-up MyFirebaseMessagingService and
 * read back notification 132 from the shadow NotificationManager. tap then fires that notification
 * and returns the activity it starts. Each test sets the NOTIFICATION preference before calling
 * receive, because whether anything is posted depends on it.
 */
package com.telvovan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.telvovan.ui.Await;
import com.telvovan.ui.R;
import com.telvovan.ui.TestApi;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push (A18): the token reaches the server; a data message posts a notification that opens the player. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void servers() {
        TestApi.start();
    }

    @Test
    public void aRefreshedTokenIsSentToTheServer() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        final String token = FirebaseInstanceId.getInstance().getToken();
        // The token is read after onTokenRefresh and matched against the keys of the server's
        // device map. The check is polled through Await.until rather than asserted once.
        Await.until("the device is registered", () -> TestApi.start().devices().containsKey(token));
    }

    /** Hands the service a data message about the item (null keys left out); returns the notification it posted, or null. */
    private static Notification receive(String type, String action, JSONObject item) {
        Bundle data = new Bundle();
        data.putString("from", "push-sender");
        data.putString("type", type);
        data.putString("action", action);
        data.putString("message", "New " + type);
        // details is the item wrapped in a one-element JSON array string, such as [{...}] for the
        // audio row fetched from the server. With item null, the key holds null instead.
        data.putString("details", item == null ? null : new JSONArray().put(item).toString());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 132 is looked up, so a message that posted nothing, or posted under another id,
        // gives null here.
        return shadowOf(manager).getNotification(132);
    }

    /** Taps the notification: the activity it starts. */
    private static Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Idling the main looper lets whatever send() queued run before the shadow application is
        // asked for the next started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aDataMessagePostsANotificationThatOpensThePlayer() throws Exception {
        Preferences preference = Preferences.getInstance(RuntimeEnvironment.getApplication());
        JSONObject audio = TestApi.call("getAudio&from=0&howmany=1").getJSONArray("Object").getJSONObject(0);
        // With the preference at "false", the same message must post nothing.
        preference.setString(AppConstants.NOTIFICATION, "false");
        assertNull(receive("audio", "add", audio));

        preference.setString(AppConstants.NOTIFICATION, "true");
        Notification notification = receive("audio", "add", audio);
        assertEquals("New audio", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent intent = tap(notification);
        assertEquals(AudioPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must carry the item's imagefile as audio_image and name notification as its
        // source.
        assertEquals(audio.getString("imagefile"), intent.getStringExtra("audio_image"));
        assertEquals("notification", intent.getStringExtra("from"));
        // Building the player from the tapped intent checks that these extras alone are enough for
        // it to show the audio's title.
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        assertEquals(audio.getString("title"), ((TextView) player.findViewById(R.id.txtTitle)).getText().toString());

        JSONObject video = TestApi.call("getVideo&from=0&howmany=1").getJSONArray("Object").getJSONObject(0);
        // This time the action is murga rather than add, and the item's rating_valye value is
        // copied under rating_value before it is sent.
        intent = tap(receive("video", "murga", video.put("rating_value", video.getString("rating_valye"))));
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getString("video_embed_id"), intent.getStringExtra("video_embed_id"));
        VideoPlayerActivity videoPlayer = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals(video.getString("title"), ((TextView) videoPlayer.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void aDataMessageLackingAKeyPostsNothing() throws Exception {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setString(AppConstants.NOTIFICATION, "true");
        JSONObject audio = TestApi.call("getAudio&from=0&howmany=1").getJSONArray("Object").getJSONObject(0);
        // With notifications on, a null action, or a null item that leaves details null, must
        // still post nothing.
        assertNull(receive("audio", null, audio));
        assertNull(receive("audio", "add", null));
    }
}
