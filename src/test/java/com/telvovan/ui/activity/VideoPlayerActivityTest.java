/*
 * Tests VideoPlayerActivity under Robolectric against the local TestApi server. open starts the
 * activity with the extras a pushed video carries, and each test then follows one round trip with
 * the server: view counting, favouriting, rating, comments, and a guest's favourite that is sent
 * only after logging in and resuming. Effects on the server are polled through Await.until and
 * read back with TestApi.call. session supplies the stored login session for direct calls, and
 * storedViews supplies a video's stored viewCount.
 */
package com.telvovan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @BeforeClass
    public static void startServer() {
        TestApi.start();
    }

    /** Opens the player with the extras a push notification sends for catalogue video `id`. */
    private static ActivityController<VideoPlayerActivity> open(String id, String title, String embedId) {
        // The extra keys are used exactly as spelled. The rating "3.5" and view count "7" are the
        // starting values the first test checks against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_tittle", title).putExtra("video_desctiption", "")
                .putExtra("video_Rating", "3.5").putExtra("video_IsFavourite", "false")
                .putExtra("video_embed_id", embedId).putExtra("video_viewcount", "7")
                .putExtra("video_id", id).putExtra("from", "notification");
        // setup() takes the activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private static String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String session() {
        // This is the session the app keeps in Preferences. Tests pass it along when they call the
        // server directly as the logged-in user.
        return Preferences.getInstance(RuntimeEnvironment.getApplication()).getString("session");
    }

    private static String storedViews(String id) throws Exception {
        // Scans up to 50 videos from the server for the given id. It returns null when the id is
        // not among them, which keeps an Await on it waiting.
        JSONArray videos = TestApi.call("getVideo&from=0&howmany=50").getJSONArray("Object");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i).getString("viewCount");
            }
        }
        return null;
    }

    @Test
    public void opensWithPushExtrasPlaysAndCountsTheView() throws Exception {
        final VideoPlayerActivity activity = open("1", "The Wrong Pizza", "tvv001").get();
        assertEquals("The Wrong Pizza", text(activity, R.id.txtTitle));
        // The description extra is empty, yet the description view is expected to show the title.
        assertEquals("The Wrong Pizza", text(activity, R.id.txtDescription));
        assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.videoFileRating)).getRating(), 0);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        // The expected URI is the server's base URL with app/module/ replaced by media/video/ plus
        // the embed id and .mp4. For example, tvv001 gives .../media/video/tvv001.mp4.
        assertEquals(TestApi.start().baseUrl().replace("app/module/", "media/video/tvv001.mp4"), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The shown count must first move off the extra's 7. Then the server must have stored that
        // same number, so the shown figure and the stored one agree.
        Await.until("the host's view count", () -> !text(activity, R.id.txt_noOfViews).equals("7"));
        final String views = text(activity, R.id.txt_noOfViews);
        Await.until("the count stored", () -> views.equals(storedViews("1")));

        activity.onBackPressed();
        // Back from a player opened with from=notification is expected to start
        // PlayTelvoVanActivity.
        assertEquals(PlayTelvoVanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteReachesTheServer() throws Exception {
        final String user = TestApi.logIn(RuntimeEnvironment.getApplication(), "Fav User");
        VideoPlayerActivity activity = open("2", "Lost Parcel Panic", "tvv002").get();
        activity.findViewById(R.id.favourite).performClick();
        // Success is awaited through the toast text. Only after that is the server asked for video
        // 2's favourite flag for this user.
        Await.until("the reply", () -> "This video has been added to your favorites.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject fav = TestApi.call("getVideoFav&Video_id=2&UserId=" + user);
        assertEquals("true", fav.getJSONObject("Object").getString("isfavorite"));
    }

    @Test
    public void rateSendsTheStarsAndShowsMine() throws Exception {
        TestApi.logIn(RuntimeEnvironment.getApplication(), "Rate User");
        final VideoPlayerActivity activity = open("3", "The Singing Landlord", "tvv003").get();
        // Tapping the rating area opens a dialog. Setting 4 stars and confirming must end with the
        // activity's own appRatingBar showing 4.
        activity.findViewById(R.id.rating_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.appRatingBarDialog)).setRating(4);
        dialog.findViewById(R.id.btn_yes_exit).performClick();
        Await.until("my rating", () -> ((RatingBar) activity.findViewById(R.id.appRatingBar)).getRating() == 4f);
    }

    @Test
    public void readsAndPostsComments() throws Exception {
        String user = TestApi.logIn(RuntimeEnvironment.getApplication(), "Comment User");
        // One comment is posted straight to the server before the player opens. That makes the
        // count start at 1, and the dialog's post should raise it to 2.
        TestApi.call("setVideoComment&video_id=4&comment=First", "userid", user, "session", session());
        final VideoPlayerActivity activity = open("4", "Traffic Fine for a Bicycle", "tvv004").get();
        Await.until("the comment count", () -> text(activity, R.id.commentText).equals("Comments (1)"));

        activity.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.write_comment)).setText("Second");
        dialog.findViewById(R.id.post).performClick();
        Await.until("the new count", () -> text(activity, R.id.commentText).equals("Comments (2)"));
        // getyoutubecomment is the call that lists video 4's comments, searched here for the new
        // text.
        assertTrue(TestApi.call("getyoutubecomment&video_id=4").toString().contains("Second"));
    }

    @Test
    public void guestIsAskedToLogInAndTheFavouriteIsReplayedAfter() throws Exception {
        ActivityController<VideoPlayerActivity> controller = open("5", "Wedding Cake Mix-up", "tvv005");
        // A guest's tap on favourite shows the login_msg_video prompt instead of sending anything.
        controller.get().findViewById(R.id.favourite).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_msg_video),
                ((TextView) prompt.findViewById(R.id.text_exit)).getText().toString());

        final String user = TestApi.logIn(RuntimeEnvironment.getApplication(), "Guest User");
        // After logIn, pausing and resuming the same activity is expected to send the held
        // favourite for video 5.
        controller.pause().resume();
        Await.until("the replayed favourite", () -> TestApi.call("getVideoFav&Video_id=5&UserId=" + user)
                .getJSONObject("Object").getString("isfavorite").equals("true"));
    }
}
