/*
 * Tests the list pages of the Play, History and Favourite screens, and the audio player's comment
 * dialog, under Robolectric against the local TestApi server. fragment and find walk the host's
 * fragments and the child fragments of added ones. titles builds every row through the adapter and
 * keeps the text of rows that have a list_title. pull and listsAllPageByPage drive refreshing and
 * paging on a page's audioVideoList. Most checks poll through Await.until and compare against what
 * TestApi.call returns directly from the server.
 */
package com.telvovan.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovan.ui.Await;
import com.telvovan.ui.R;
import com.telvovan.ui.TestApi;
import com.telvovan.ui.activity.AudioPlayActivity;
import com.telvovan.ui.activity.FavouriteActivity;
import com.telvovan.ui.activity.HistoryActivity;
import com.telvovan.ui.activity.PlayTelvoVanActivity;
import com.telvovan.ui.activity.VideoPlayerActivity;
import com.telvovan.ui.fragment.AudioListFragment;
import com.telvovan.ui.fragment.FavouriteAudioListFragment;
import com.telvovan.ui.fragment.FavouriteVideoListFragment;
import com.telvovan.ui.fragment.HistoryAudioListFragment;
import com.telvovan.ui.fragment.HistoryVideoListFragment;
import com.telvovan.ui.fragment.SearchAudioListFragment;
import com.telvovan.ui.fragment.SearchVideoListFragment;
import com.telvovan.ui.fragment.VideoListFragment;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The lists and pages of videos, audio, search, favourites, history and comments. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @BeforeClass
    public static void servers() {
        TestApi.start();
    }

    @Before
    public void setUp() {
        // AppConstants.ACTIVITIES is a static collection. Clearing it before each test means
        // nothing recorded by an earlier test is seen by the next.
        AppConstants.ACTIVITIES.clear();
    }

    /** The titles of a list's rows, ads left out. */
    private static List<String> titles(View root) {
        ListView list = (ListView) root.findViewById(R.id.audioVideoList);
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter means no rows yet and gives an empty list. Each row is built fresh with
        // getView(i, null, list), so titles come from the data even for rows scrolled off screen.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.list_title);
            // Rows without a list_title view, the ads, are skipped, so the size counts items only.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The fragment of the given class, the pages' child fragments included. */
    private static Fragment fragment(FragmentActivity host, Class<? extends Fragment> type) {
        Fragment fragment = find(host.getSupportFragmentManager().getFragments(), type);
        if (fragment == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return fragment;
    }

    private static View page(FragmentActivity host, Class<? extends Fragment> type) {
        return fragment(host, type).getView();
    }

    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            // The search is depth first and descends only into added fragments. A match among an
            // earlier fragment's children wins over later top-level fragments.
            Fragment child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A pull on a page's list scrolled to its top, as the swipe layout reports it: the rows go until the reply. */
    private static void pull(Fragment fragment) {
        final ListView list = (ListView) fragment.getView().findViewById(R.id.audioVideoList);
        // Scrolls to row 0 and waits until it is the first visible row, because the refresh is
        // meant to happen at the top.
        list.setSelection(0);
        Await.until("the top of the list", () -> list.getFirstVisiblePosition() == 0);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        // Right after the pull the list must be empty: the old rows are cleared before the reply
        // arrives.
        assertEquals(0, list.getCount());
    }

    /**
     * The page shows the server's first page, newest first, then the rest once scrolled to its end;
     * after a pull at the top, the same again.
     */
    private static void listsAllPageByPage(Fragment fragment, String action) throws Exception {
        final View page = fragment.getView();
        // Up to 100 items are fetched directly as the expected whole. The first of them is the
        // newest and must be row 0.
        JSONArray items = TestApi.call(action + "&from=0&howmany=100").getJSONArray("Object");
        final int all = items.length();
        ListView list = (ListView) page.findViewById(R.id.audioVideoList);
        // There are two passes, and the second starts with a pull. This checks that a refresh
        // returns to the first page of LIMIT rows and can page on again.
        for (int pulls = 0; pulls < 2; pulls++) {
            if (pulls > 0) {
                pull(fragment);
            }
            Await.until("the first page", () -> titles(page).size() == AppConstants.LIMIT);
            assertEquals(items.getJSONObject(0).getString("title"), titles(page).get(0));
            // Selecting the last row is the scroll to the end. One such scroll must bring the
            // count to all, so the remaining items are expected in that single load.
            list.setSelection(list.getCount() - 1);
            Await.until("the next page", () -> titles(page).size() == all);
        }
    }

    @Test
    public void playScreenListsVideosAndAudioPageByPage() throws Exception {
        PlayTelvoVanActivity play = Robolectric.buildActivity(PlayTelvoVanActivity.class).setup().get();
        listsAllPageByPage(fragment(play, VideoListFragment.class), "getVideo");
        // btAudios switches to the audio list, which is checked the same way against getAudio.
        play.findViewById(R.id.btAudios).performClick();
        listsAllPageByPage(fragment(play, AudioListFragment.class), "getAudio");
    }

    private static void search(PlayTelvoVanActivity play, String text) {
        EditText search = (EditText) play.findViewById(R.id.search_bar);
        search.setText(text);
        // IME_ACTION_DONE submits the text. Idling the main looper lets the resulting fragment
        // changes run before the result pages are looked up.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchShowsVideoAndAudioResults() throws Exception {
        PlayTelvoVanActivity play = Robolectric.buildActivity(PlayTelvoVanActivity.class).setup().get();
        play.findViewById(R.id.search_clear).performClick();
        search(play, "monsoon");
        final View videos = page(play, SearchVideoListFragment.class);
        Await.until("the video results", () -> titles(videos).equals(Collections.singletonList("Murga of the Monsoon")));
        // The tab is looked up inside frame_container1 because the play screen has its own
        // btAudios too, and a lookup from the activity could reach the other one.
        play.findViewById(R.id.frame_container1).findViewById(R.id.btAudios).performClick();
        final View audio = page(play, SearchAudioListFragment.class);
        Await.until("the audio results", () -> titles(audio).equals(Collections.singletonList("Murga of the Monsoon Call")));

        // A new search; loading more after all its results keeps them, once each.
        search(play, "a");
        play.findViewById(R.id.frame_container1).findViewById(R.id.btAudios).performClick();
        SearchAudioListFragment audioPage = (SearchAudioListFragment) fragment(play, SearchAudioListFragment.class);
        final View results = audioPage.getView();
        // all counts the server's matches for search_key=a, up to 100.
        final int all = TestApi.call("getAudio&search_key=a&from=0&howmany=100").getJSONArray("Object").length();
        Await.until("all the audio results", () -> titles(results).size() == all);
        List<String> shown = titles(results);
        // Asking for more once every result is shown must leave the list unchanged, with no row
        // added twice.
        audioPage.customLoadMoreDataFromApi();
        // The dialog that call shows marks the reply. Once it is no longer showing, the list is
        // compared.
        final Dialog loading = ShadowDialog.getLatestDialog();
        Await.until("the next page's reply", () -> !loading.isShowing());
        assertEquals(shown, titles(results));
    }

    /** Taps a page's first row: the player opens with every extra set, and the server has the watch. */
    private static String tapFirstRow(Activity host, View page, Class<?> player, String history, String userId) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.audioVideoList);
        // Rows are read from the list's laid-out children, so this waits until at least one is
        // attached.
        Await.until("the rows", () -> list.getChildCount() > 0);
        final String title = ((TextView) list.getChildAt(0).findViewById(R.id.list_title)).getText().toString();
        list.getChildAt(0).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(player.getName(), started.getComponent().getClassName());
        // The title extra's key depends on the player: video_tittle for video, audio_tittle
        // otherwise.
        assertEquals(title, started.getStringExtra(player == VideoPlayerActivity.class ? "video_tittle" : "audio_tittle"));
        for (String extra : started.getExtras().keySet()) {
            // getStringExtra gives null for a missing or non-String value, so every extra must be
            // a non-null String.
            assertTrue(extra, started.getStringExtra(extra) != null);
        }
        // The watch counts as saved when the title appears anywhere in the text of this user's
        // history reply.
        Await.until("the watch is saved", () -> TestApi.call(history + "&UserId=" + userId).toString().contains(title));
        return title;
    }

    @Test
    public void tappingARowOpensThePlayerAndHistoryListsIt() throws Exception {
        // Logged in, so each tapped row should be saved to this user's history and then listed on
        // the History screen.
        String userId = TestApi.logIn(RuntimeEnvironment.getApplication(), "Neha Shah");
        PlayTelvoVanActivity play = Robolectric.buildActivity(PlayTelvoVanActivity.class).setup().get();
        final String video = tapFirstRow(play, page(play, VideoListFragment.class), VideoPlayerActivity.class, "getVideoHistory", userId);
        play.findViewById(R.id.btAudios).performClick();
        final String audio = tapFirstRow(play, page(play, AudioListFragment.class), AudioPlayActivity.class, "getAudioHistory", userId);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final View videos = page(history, HistoryVideoListFragment.class);
        Await.until("the watched video in history", () -> titles(videos).contains(video));
        history.findViewById(R.id.btAudios).performClick();
        final View audios = page(history, HistoryAudioListFragment.class);
        Await.until("the audio in history", () -> titles(audios).contains(audio));
    }

    /** Logged out, neither history page leaves its loading dialog up. */
    @Test
    public void historyLoggedOutLeavesNoLoadingDialog() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        history.findViewById(R.id.btAudios).performClick();
        // Opened with no login. After switching to the audio page and draining the looper, every
        // dialog shown so far must be closed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** Opened offline, the favourites load on a pull once the connection is back, and reload on the next pull. */
    @Test
    public void aPullLoadsTheFavouritesOnceOnlineAndReloadsThem() throws Exception {
        Preferences preference = Preferences.getInstance(RuntimeEnvironment.getApplication());
        String userId = TestApi.logIn(RuntimeEnvironment.getApplication(), "Kavya Rao");
        // Video 4 and audio 4 are made favourites directly with the app's session and user id, so
        // each page should hold exactly one row.
        TestApi.call("favoriteVideo&videoid=4", "session", preference.getString("session"), "userid", userId);
        TestApi.call("favoriteAudio&audio_id=4", "session", preference.getString("session"), "userid", userId);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is removed only while the activity is built, so its first load sees no
        // connection. It is restored before any pull.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (Class<? extends Fragment> type : Arrays.asList(FavouriteVideoListFragment.class, FavouriteAudioListFragment.class)) {
            Fragment fragment = fragment(favourites, type);
            final View page = fragment.getView();
            // Each page is pulled twice, and both times the single favourite must come back. A
            // pull after a successful load therefore reloads rather than appending or staying
            // empty.
            for (int pulls = 0; pulls < 2; pulls++) {
                pull(fragment);
                Await.until("the favourite", () -> titles(page).size() == 1);
            }
        }
    }

    @Test
    public void theStarRemovesAFavourite() throws Exception {
        Preferences preference = Preferences.getInstance(RuntimeEnvironment.getApplication());
        String userId = TestApi.logIn(RuntimeEnvironment.getApplication(), "Arjun Mehta");
        TestApi.call("favoriteVideo&videoid=3", "session", preference.getString("session"), "userid", userId);
        final FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // favVideoInfo and videoList are read straight off the activity. The wait ends once
        // exactly one favourite has loaded.
        Await.until("the favourite video", () -> favourites.favVideoInfo != null && favourites.favVideoInfo.size() == 1);
        ListView list = favourites.videoList;
        // The star on a freshly built first row is tapped. That must empty favVideoInfo and clear
        // the flag on the server.
        list.getAdapter().getView(0, null, list).findViewById(R.id.fav_stars).performClick();
        Await.until("the favourite is removed", () -> favourites.favVideoInfo.isEmpty());
        assertEquals("false", TestApi.call("getVideoFav&Video_id=3&UserId=" + userId).getJSONObject("Object").getString("isfavorite"));
    }

    @Test
    public void audioPlayerShortensItsLinkAndListsPostedComments() throws Exception {
        TestApi.logIn(RuntimeEnvironment.getApplication(), "Lata Nair");
        JSONObject audio = TestApi.call("getAudio&from=0&howmany=1").getJSONArray("Object").getJSONObject(0);
        // The extras mirror the first row of getAudio's reply, with from set to rj_audio rather
        // than notification.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("url", audio.getString("audiofile")).putExtra("audio_image", audio.getString("imagefile"))
                .putExtra("audio_tittle", audio.getString("title")).putExtra("audio_desctiption", audio.getString("description"))
                .putExtra("audio_Rating", audio.getString("rating_value")).putExtra("audio_IsFavourite", "false")
                .putExtra("audio_viewcount", audio.getString("views")).putExtra("audio_id", audio.getString("id")).putExtra("from", "rj_audio");
        final AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        // The comment steps start only after shorten_url has been set.
        Await.until("the short link to share", () -> player.shorten_url != null);
        // Tapping commentText opens the comment dialog. Its post button sends the text, and its
        // comments_list then shows it.
        player.findViewById(R.id.commentText).performClick();
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.write_comment)).setText("Too funny!");
        dialog.findViewById(R.id.post).performClick();
        final ListView comments = (ListView) dialog.findViewById(R.id.comments_list);
        // The posted comment is expected at row 0 of the dialog's list, so the newest comment
        // comes first.
        Await.until("the posted comment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0
                && "Too funny!".equals(((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_text)).getText().toString()));
    }
}
