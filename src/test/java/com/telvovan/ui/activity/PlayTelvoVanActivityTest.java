/*
 * Robolectric tests of PlayTelvoVanActivity's item-of-the-day display for video and audio, run
 * against the API that TestApi starts once per class. The first test follows the screen from the
 * video item to the audio item and into AudioPlayActivity, then checks that the server's history
 * records the play. The second test injects unrated items by reflection and checks the rating bar
 * and the view text.
 */
package com.telvovan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovan.ui.Await;
import com.telvovan.ui.R;
import com.telvovan.ui.TestApi;
import com.telvovan.ui.utils.AppConstants;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The Play screen's Murga of the Day for video and audio (A7, A8), against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlayTelvoVanActivityTest {

    @BeforeClass
    public static void servers() {
        TestApi.start();
    }

    /** The image view's drawable, once time has passed for Picasso's batch of results to arrive. */
    private static Drawable shown(ImageView image) {
        // Idles the main looper for 250 ms before reading, giving image results posted to it time
        // to be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return image.getDrawable();
    }

    @Test
    public void murgaOfTheDayShowsAndTheAudioOneOpensItsPlayerAndIsSavedAsAudio() throws Exception {
        // Empties the shared ACTIVITIES list before the screen is built.
        AppConstants.ACTIVITIES.clear();
        final String userId = TestApi.logIn(RuntimeEnvironment.getApplication(), "Divya Menon");
        final JSONObject video = TestApi.call("getVideoMOD").getJSONObject("Object");
        final JSONObject audio = TestApi.call("getAudioMOD").getJSONObject("Object");
        PlayTelvoVanActivity play = Robolectric.buildActivity(PlayTelvoVanActivity.class).setup().get();
        final TextView title = (TextView) play.findViewById(R.id.txt_vedioheading);
        final ImageView image = (ImageView) play.findViewById(R.id.imgMurgaOfTheDay);
        // The video item shows first. Its thumbnail is kept so the audio item's image can be told
        // apart from it.
        Await.until("the video of the day and its thumbnail", () -> title.getText().toString().equals(video.getString("title"))
                && shown(image) != null);
        final Drawable thumbnail = image.getDrawable();

        play.findViewById(R.id.btAudios).performClick();
        Await.until("the audio of the day", () -> title.getText().toString().equals(audio.getString("title")));
        Await.until("its own image", () -> shown(image) != null && shown(image) != thumbnail);

        // Tapping the top layout opens AudioPlayActivity for the shown audio item, with its image
        // file as the audio_image extra. It must also add the item to the user's audio history on
        // the server.
        play.findViewById(R.id.topLayout).performClick();
        Intent started = shadowOf(play).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(audio.getString("imagefile"), started.getStringExtra("audio_image"));
        Await.until("audio history lists it", () -> TestApi.call("getAudioHistory&UserId=" + userId).toString().contains(audio.getString("title")));
    }

    /** An item of the day with an empty rating (none yet) shows no stars, and its views. */
    @Test
    public void anUnratedMurgaOfTheDayShowsNoStars() throws Exception {
        PlayTelvoVanActivity play = Robolectric.buildActivity(PlayTelvoVanActivity.class).setup().get();
        for (String type : new String[] {"Audio", "Video"}) {
            JSONObject item = TestApi.call("get" + type + "MOD").getJSONObject("Object");
            // Blanks the rating under both keys the item may carry, "rating_value" and
            // "rating_valye", as they stand.
            item.put("rating_value", "").put("rating_valye", "");
            Field field = PlayTelvoVanActivity.class.getDeclaredField(type.equals("Audio") ? "audioOfTheDay" : "videoOfTheDay");
            field.setAccessible(true);
            // Gson turns the edited JSON into the field's own type, which is then stored by
            // reflection. setMurgaOfTheDayAudio or setMurgaOfTheDayVideo is invoked next and must
            // be public, since getMethod finds only public methods.
            field.set(play, new Gson().fromJson(item.toString(), field.getType()));
            PlayTelvoVanActivity.class.getMethod("setMurgaOfTheDay" + type).invoke(play);
            // An empty rating must show 0 stars, and the views text must be digits followed by "
            // views".
            assertEquals(0f, ((RatingBar) play.findViewById(R.id.audioVideoRating)).getRating(), 0f);
            assertTrue(((TextView) play.findViewById(R.id.noOfViews)).getText().toString().matches("\\d+ views"));
        }
    }
}
