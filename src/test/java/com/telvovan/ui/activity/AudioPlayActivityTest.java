/*
 * Robolectric tests of AudioPlayActivity opened with the extras a list row sends, run against the
 * API that TestApi starts once per class. Helpers fetch an audio entry from the server, build the
 * launch intent from it, reach the activity's static player by reflection and read which drawable
 * the star shows. Each test clicks or touches views, then advances the main looper or awaits a
 * condition. It then checks view and player state, the intents started, or data re-read from the
 * server.
 */
package com.telvovan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.privito.sdk.banner.EndpointMap;
import com.facebook.share.widget.ShareDialog;
import com.telvovan.ui.Await;
import com.telvovan.ui.R;
import com.telvovan.ui.TestApi;
import com.telvovan.ui.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** The audio player (A10) with the extras a list row sends, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    @BeforeClass
    public static void servers() {
        TestApi.start();
    }

    /**
     * Searches the first 100 entries of getAudio for the id and fails with AssertionError if the
     * id is not among them. Each call queries the server again, which is how the playback test
     * re-reads the view count.
     */
    private static JSONObject audio(String id) throws Exception {
        JSONArray all = TestApi.call("getAudio&from=0&howmany=100").getJSONArray("Object");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no audio " + id);
    }

    /**
     * The extra keys are kept exactly as spelled here. The favourite flag is always "false" and
     * the origin is "rj_audio", and setup() runs create, start and resume before returning.
     */
    private static ActivityController<AudioPlayActivity> open(JSONObject audio) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("url", audio.getString("audiofile")).putExtra("audio_image", audio.getString("imagefile"))
                .putExtra("audio_tittle", audio.getString("title")).putExtra("audio_desctiption", audio.getString("description"))
                .putExtra("audio_Rating", audio.getString("rating_value")).putExtra("audio_IsFavourite", "false")
                .putExtra("audio_viewcount", audio.getString("views")).putExtra("audio_id", audio.getString("id")).putExtra("from", "rj_audio");
        return Robolectric.buildActivity(AudioPlayActivity.class, intent).setup();
    }

    private static MediaPlayer player() throws Exception {
        Field field = AudioPlayActivity.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        // get(null) only works on a static field, so one player is shared by every
        // AudioPlayActivity in the process.
        return (MediaPlayer) field.get(null);
    }

    private static int star(Activity player) {
        // Returns the resource id the star's drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId();
    }

    /** The next started activity with this action, passing over others (the interstitial's). */
    private static Intent started(Activity activity, String action) {
        // getNextStartedActivity removes each intent it returns, so skipped intents are lost and a
        // later call resumes after the last match.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started for " + action);
    }

    @Test
    public void playsPausesSeeksStopsAndCountsTheView() throws Exception {
        final JSONObject audio = audio("2");
        // Gives the shadow player a 200000 ms track with no preparation delay, the length the seek
        // and end-of-track checks below rely on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getString("audiofile")), new ShadowMediaPlayer.MediaInfo(200000, 0));
        ActivityController<AudioPlayActivity> controller = open(audio);
        AudioPlayActivity activity = controller.get();
        final ImageView play = (ImageView) activity.findViewById(R.id.img_playpause);
        play.performClick();
        Await.until("playing", () -> "Pause".equals(play.getTag()) && player().isPlaying());
        // The count re-fetched from the server must exceed the one the extras carried, so starting
        // playback reported a view.
        Await.until("the view counted", () -> Long.parseLong(audio("2").getString("views")) > audio.getLong("views"));

        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBarView);
        long now = SystemClock.uptimeMillis();
        // A tap at half the bar's width seeks to about half of 200000 ms, roughly 100000 ms or
        // 1:40. Hence the position must be over 60000 and the label must start with "1:".
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("position " + player().getCurrentPosition(), player().getCurrentPosition() > 60000);
        assertTrue(((TextView) activity.findViewById(R.id.startTime)).getText().toString().startsWith("1:"));

        play.performClick();
        assertEquals("Play", play.getTag());
        assertFalse(player().isPlaying());
        play.performClick();
        assertTrue(player().isPlaying());
        activity.findViewById(R.id.img_stop).performClick();
        // Idles the main looper so work queued by the stop runs before the position and label are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player().isPlaying());
        assertEquals(0, player().getCurrentPosition());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.startTime)).getText().toString());

        // played to its end, play starts it again from the beginning
        play.performClick();
        // This is 1950 ms before the 200000 ms end, so 3 s of idling plays through to the end.
        // Completion must then set the button's tag back to "Play".
        player().seekTo(198050);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Play", play.getTag());
        play.performClick();
        assertTrue(player().isPlaying());
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.startTime)).getText().toString());
        controller.pause().stop();
    }

    @Test
    public void theServersReplyDrivesTheStarAndTheRatingIsSent() throws Exception {
        TestApi.logIn(RuntimeEnvironment.getApplication(), "Star User");
        final AudioPlayActivity activity = open(audio("3")).get();
        // The star's first state comes from the server's reply for audio 3, which here is the
        // unselected drawable.
        Await.until("the server's favourite state", () -> star(activity) == R.drawable.audio_vedio_favourite);
        activity.findViewById(R.id.favourite).performClick();
        Await.until("the star on", () -> star(activity) == R.drawable.fav_selected_selector);
        activity.findViewById(R.id.favourite).performClick();
        Await.until("the star off", () -> star(activity) == R.drawable.audio_vedio_favourite);

        // A rating of 4 chosen in the latest dialog and confirmed with its yes button must be
        // sent, then shown on the screen's own rating bar.
        activity.findViewById(R.id.rating_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.appRatingBarDialog)).setRating(4);
        dialog.findViewById(R.id.btn_yes_exit).performClick();
        Await.until("my rating", () -> ((RatingBar) activity.findViewById(R.id.appRatingBar)).getRating() == 4f);

        // With the stored session overwritten, the favourite call gets the server's
        // expired-session reply. The latest dialog right after the click is the loader, which must
        // close and leave that message as a toast.
        Preferences.getInstance(activity).setString("session", "expired");
        activity.findViewById(R.id.favourite).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        Await.until("the loader closed with the server's message", () -> !loading.isShowing()
                && "Your session has expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestIsAskedToLogInAndTheFavouriteIsReplayedAfter() throws Exception {
        ActivityController<AudioPlayActivity> controller = open(audio("4"));
        // No one is logged in, so the click must show the login prompt with the audio login
        // message instead of sending a favourite.
        controller.get().findViewById(R.id.favourite).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_msg_audio),
                ((TextView) prompt.findViewById(R.id.text_exit)).getText().toString());
        prompt.findViewById(R.id.btn_yes_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        final String user = TestApi.logIn(RuntimeEnvironment.getApplication(), "Guest Listener");
        // Logging in, then pausing and resuming the same activity, must replay the pending
        // favourite. The server then shows isfavorite "true" for audio 4 and that user.
        controller.pause().resume();
        Await.until("the replayed favourite", () -> TestApi.call("getAudioFav&Audio_id=4&UserId=" + user)
                .getJSONObject("Object").getString("isfavorite").equals("true"));
    }

    @Test
    public void sharesTheShortLinkAndAsksForTheInterstitial() throws Exception {
        final JSONObject audio = audio("5");
        EndpointMap.setHandshakeUrl(TestApi.adServer().endpoint());
        // split with limit -1 keeps trailing empty parts, so the length is the number of
        // "pmm-interstitial" occurrences plus one; two occurrences give 3. Opening the activity
        // must raise this count.
        final int asked = TestApi.adServer().events().toString().split("pmm-interstitial", -1).length;
        final AudioPlayActivity activity = open(audio).get();
        Await.until("the interstitial is asked for", () -> TestApi.adServer().events().toString().split("pmm-interstitial", -1).length > asked);
        // The shared texts must end with shorten_url, so the clicks wait until the activity has
        // set it.
        Await.until("the short link", () -> activity.shorten_url != null);

        activity.findViewById(R.id.whatsapp).performClick();
        // The chooser wraps an intent for package com.whatsapp whose text ends with the title,
        // ".\n " and the short link.
        Intent whatsapp = started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith(audio.getString("title") + ".\n " + activity.shorten_url));
        activity.findViewById(R.id.share).performClick();
        // Continues through the queue past the chooser and any interstitial launches to the plain
        // send intent.
        assertTrue(started(activity, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.shorten_url));

        activity.findViewById(R.id.img_like).performClick();
        // The last entry of ShareDialog.shared() is what the like button posted: the short link
        // with the entry's image URL.
        ShareLinkContent posted = ShareDialog.shared().get(ShareDialog.shared().size() - 1);
        assertEquals(activity.shorten_url, posted.getContentUrl().toString());
        assertEquals(audio.getString("imagefile"), posted.getImageUrl().toString());
        Await.until("the post is confirmed", () -> "Successfully posted".equals(ShadowToast.getTextOfLatestToast()));
    }
}
