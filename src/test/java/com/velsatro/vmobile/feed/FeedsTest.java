/*
 * Tests the feeds tab end to end: each test signs in as a student, opens the tab with openFeeds,
 * and reads rows of the feeds ListView. Server-side changes are made by editing StandInServer's
 * Store directly (postFeed, user params), and what the app sent is checked by reading the Store
 * back (likesOf, last). Rows are read through row(), which scrolls the position into view first,
 * because a ListView only holds child views for visible rows. driver.later and waitFor advance
 * looper time so delayed loads, polls and image loads have run before anything is asserted.
 */
package com.velsatro.vmobile.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.api.to.feed.Feeds;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.stub.server.Store;
import com.velsatro.vmobile.stub.server.User;
import com.velsatro.vmobile.ui.ImageViewer;
import com.velsatro.vmobile.ui.TubePlayer;
import com.velsatro.vmobile.ui.fragment.FeedComments;
import com.velsatro.vmobile.ui.fragment.FeedLikes;
import com.velsatro.vmobile.ui.fragment.UserFeeds;
import com.velsatro.vmobile.ui.widget.Emoji;
import com.velsatro.vmobile.ui.widget.EmojiView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The feeds tab: the list, likes, the likes list, comments, media and sharing. */
@RunWith(VRobolectricTestRunner.class)
public class FeedsTest {

    private AppDriver driver;
    /**
     * Set by openFeeds and looked up again after navigating back to the feeds screen; row(int) and
     * feed(int) read from it.
     */
    private ListView list;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // as in a new process: the image loader an earlier test built lost its threads' loopers
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    private void openFeeds() {
        driver.signInStudent();
        driver.click(R.id.home_btn_user_feeds);
        // One second of delayed work runs so the first page has loaded before the fragment and
        // list are read.
        driver.later(1000);
        assertTrue(driver.fragment() instanceof UserFeeds);
        list = driver.view(R.id.user_feeds_list);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void feedsTabFollowsTheSystemParameter() {
        // Changes every user's parameters before sign-in, so the home screen built while signing
        // in already sees the feed menu turned off.
        for (User user : StandInServer.store().users()) {
            user.params.addProperty("Vm-MnuFeedEnabled", "0");
        }
        driver.signInStudent();
        assertEquals(View.GONE, driver.view(R.id.home_btn_user_feeds).getVisibility());
    }

    @Test
    public void listsEachKindAndPagesOlderAndNewer() {
        openFeeds();
        // The first page holds five feeds, and the rows below cover each kind: a text feed with no
        // image view at all, an image with its play button gone, a link showing its host, a video
        // with a visible play button, and a feed whose comments button is invisible.
        assertEquals(5, list.getCount());
        View text = row(0);
        assertEquals("Prova de Estruturas de Dados", rowText(text, R.id.list_user_feeds_title));
        assertEquals("15/12/2026 08:30", rowText(text, R.id.list_user_feeds_time));
        assertEquals("0 curtidas", rowText(text, R.id.list_user_feeds_like_text));
        assertEquals("2 comentários", rowText(text, R.id.list_user_feeds_comment_text));
        assertNull(text.findViewById(R.id.list_user_feeds_image));
        assertEquals(View.GONE, row(1).findViewById(R.id.list_user_feeds_button_play).getVisibility());
        assertEquals("127.0.0.1", rowText(row(2), R.id.list_user_feeds_host));
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.list_user_feeds_button_play).getVisibility());
        assertEquals(View.INVISIBLE, row(4).findViewById(R.id.list_user_feeds_comments_button).getVisibility());

        // Scrolling back to the top first makes the smooth scroll travel down to the last row;
        // after three seconds the count going from 5 to 8 shows that three older feeds were
        // appended.
        row(0);
        list.smoothScrollToPosition(4);
        driver.later(3000);
        assertEquals(8, list.getCount());
        assertEquals("Boas-vindas ao semestre", feed(7).getTitle());

        // Feed 9 is added to the store, then pull-to-refresh reloads from the top: the list drops
        // back to 5 rows with the new feed first, so a refresh replaces the pages already loaded
        // instead of adding to them.
        postFeed(9, "Semana de provas");
        driver.pullToRefresh(R.id.swipeContainer);
        assertEquals(5, list.getCount());
        assertEquals("Semana de provas", feed(0).getTitle());
    }

    @Test
    public void newerFeedsFoundByThePollAreShownOnTheButton() {
        openFeeds();
        postFeed(9, "Semana de provas");
        // 61 seconds of looper time is enough for the periodic check to have seen feed 9 and shown
        // the button.
        driver.later(61000);
        View button = driver.view(R.id.btn_new_feeds);
        assertEquals(View.VISIBLE, button.getVisibility());
        driver.click(button);
        // Six rows: the five already shown plus the new one on top, whereas a pull-to-refresh
        // would leave five.
        assertEquals(6, list.getCount());
        assertEquals("Semana de provas", feed(0).getTitle());
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void likeAndUnlikeFollowTheServer() {
        openFeeds();
        View image = row(1);
        ImageView star = image.findViewById(R.id.list_user_feeds_like_button);
        // Keeps the star's current drawable state so it can be compared after the click.
        Drawable.ConstantState notLiked = star.getDrawable().getCurrent().getConstantState();
        driver.click(star);
        assertEquals("3 curtidas", rowText(image, R.id.list_user_feeds_like_text));
        // under the button's one-colour tint, the liked star still differs from the one not liked
        assertNotSame(notLiked, star.getDrawable().getCurrent().getConstantState());
        // Row 1 is feed 7, whose count went from 2 to 3; the store now holds exactly one like on
        // it by this student.
        assertEquals(1, likesOf(7, AppDriver.STUDENT));

        // Refreshing rebuilds the row from server data, so the count and selected star checked
        // next come from the server and not from the row's earlier state.
        driver.pullToRefresh(R.id.swipeContainer);
        image = row(1);
        assertEquals("3 curtidas", rowText(image, R.id.list_user_feeds_like_text));
        assertTrue(image.findViewById(R.id.list_user_feeds_like_button).isSelected());

        driver.click(image.findViewById(R.id.list_user_feeds_like_button));
        assertEquals("2 curtidas", rowText(image, R.id.list_user_feeds_like_text));
        assertFalse(image.findViewById(R.id.list_user_feeds_like_button).isSelected());
        assertEquals(0, likesOf(7, AppDriver.STUDENT));
    }

    @Test
    public void likesListShowsWhoLiked() {
        openFeeds();
        driver.click(row(0).findViewById(R.id.list_user_feeds_like_text));
        // Row 0 shows 0 likes, so tapping its like text stays on UserFeeds.
        assertTrue("no likes, no list", driver.fragment() instanceof UserFeeds);

        driver.click(row(1).findViewById(R.id.list_user_feeds_like_text));
        driver.later(1000);
        assertTrue(driver.fragment() instanceof FeedLikes);
        assertEquals("2 curtidas", driver.text(R.id.like_nav_bar_title));
        ListView likes = driver.view(R.id.likes_list);
        assertEquals(2, likes.getCount());
        assertEquals("Carlos Lima", rowText(likes.getChildAt(0), R.id.feed_like_list_item_user_name));
        assertEquals("Professor de Estruturas de Dados", rowText(likes.getChildAt(0), R.id.feed_like_list_item_user_desc));
        assertEquals("Bruno Alves", rowText(likes.getChildAt(1), R.id.feed_like_list_item_user_name));
        assertEquals("10/12/2026 17:00", rowText(likes.getChildAt(1), R.id.feed_like_list_item_time));
    }

    @Test
    public void commentsListAndAddOneWithEmoji() {
        openFeeds();
        driver.click(row(0).findViewById(R.id.list_user_feeds_comment_text));
        driver.later(1000);
        assertTrue(driver.fragment() instanceof FeedComments);
        assertEquals("2 comentários", driver.text(R.id.comment_nav_bar_title));
        ListView comments = driver.view(R.id.feed_selected_list);
        // Three entries for a title showing 2 comments; the comments are read from positions 1 and
        // 2.
        assertEquals(3, comments.getCount());
        assertEquals("Não será necessário.", rowText(row(comments, 1), R.id.feed_comment_list_item_comment));
        assertEquals("Carlos Lima", rowText(row(comments, 1), R.id.feed_comment_list_item_user_name));
        assertEquals("Pode levar calculadora?", rowText(row(comments, 2), R.id.feed_comment_list_item_comment));

        View send = driver.view(R.id.button_comments_enter_post);
        // Whitespace-only text keeps the send button disabled.
        driver.type(R.id.comment_editText, "   ");
        assertFalse("a blank comment is refused", send.isEnabled());

        driver.type(R.id.comment_editText, "");
        // Allowing overlays lets the emoji panel open, and emojiView then finds it among the
        // window manager's views.
        ShadowSettings.setCanDrawOverlays(true);
        driver.click(R.id.emojiButton);
        GridView emoji = (GridView) emojiView().getChildAt(0);
        // Clicks the first emoji in the panel's grid, which puts Emoji.EMOJI[0] in the field ahead
        // of the text appended next.
        emoji.performItemClick(null, 0, 0);
        ((EditText) driver.view(R.id.comment_editText)).append(" Boa sorte!");
        driver.settle();
        assertTrue(send.isEnabled());
        driver.click(send);

        String typed = Emoji.EMOJI[0] + " Boa sorte!";
        // The newest comment record in the store; feed 8 is the feed shown in row 0.
        JsonObject stored = last("feedComments");
        assertEquals(typed, stored.get("Comment").getAsString());
        assertEquals(8, stored.get("FeedId").getAsInt());
        assertEquals(AppDriver.STUDENT, stored.get("Login").getAsString());
        assertEquals("3 comentários", driver.text(R.id.comment_nav_bar_title));
        // The new comment now occupies position 1 of the list, which held the older comment
        // before.
        assertEquals(typed, rowText(row(comments, 1), R.id.feed_comment_list_item_comment));
        assertEquals("Ana Souza", rowText(row(comments, 1), R.id.feed_comment_list_item_user_name));

        // The first back press is used by the open emoji panel, so a second is needed to leave the
        // comments screen.
        driver.current().onBackPressed(); // closes the emoji panel
        driver.current().onBackPressed();
        driver.look();
        assertTrue(driver.fragment() instanceof UserFeeds);
        // The list is looked up again on the feeds screen now shown.
        list = driver.view(R.id.user_feeds_list);
        // Row 0's count went from 2 to 3 without a manual refresh.
        assertEquals("3 comentários", rowText(row(0), R.id.list_user_feeds_comment_text));
    }

    @Test
    public void mediaOpenInTheirViewers() {
        openFeeds();
        Activity home = driver.current();
        // The click is made only after the row's picture has loaded.
        waitForPicture((ImageView) row(1).findViewById(R.id.list_user_feeds_image));
        driver.click(row(1).findViewById(R.id.list_user_feeds_image));
        // The intent the home activity started; launching it below opens the viewer, which must
        // also load the picture.
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), image.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18089/escola/midia/feira.jpg", image.getStringExtra("image_url"));
        waitForPicture((ImageView) driver.launch(image).findViewById(R.id.image_viewer_image));

        driver.click(row(3).findViewById(R.id.list_user_feeds_button_play));
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(TubePlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("M7lc1UVf-VE", video.getStringExtra("youtube_video_id"));
        Activity player = driver.launch(video);
        WebView web = player.findViewById(R.id.tube_player_web);
        // The player loads an autoplay embed address built from the video id that came in the
        // intent.
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE?autoplay=1", shadowOf(web).getLastLoadedUrl());

        // Tapping the link feed's title starts a VIEW intent for its address rather than an in-app
        // screen.
        driver.click(row(2).findViewById(R.id.list_user_feeds_title));
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:18089/escola/monitoria", link.getDataString());
    }

    @Test
    public void shareOffersTargetsStartsTheChosenOneAndLogsIt() {
        openFeeds();
        // Registers a share target for text/plain ACTION_SEND so the chooser has exactly one entry
        // to list.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.mensageiro";
        target.activityInfo.name = "com.example.mensageiro.Compartilhar";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.example.mensageiro";
        target.nonLocalizedLabel = "Mensageiro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        Activity home = driver.current();
        driver.click(row(1).findViewById(R.id.list_user_feeds_share_button));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView targets = chooser.getListView();
        // Lets the chooser's list build its row views before the first row is read.
        driver.later(100);
        assertEquals("Mensageiro", rowText(targets.getChildAt(0), R.id.share_intent_item_label));
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        driver.settle();

        // The chosen target was started for a result; the share record is checked in the store
        // only after RESULT_OK is delivered back to the home activity.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.example.mensageiro.Compartilhar", started.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18089/escola/midia/feira.jpg", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        driver.settle();

        JsonObject shared = last("feedShares");
        // FeedId is read as the string "7" here, where the comment test reads FeedId as an int.
        assertEquals("7", shared.get("FeedId").getAsString());
        assertEquals("com.example.mensageiro", shared.get("ShareAppName").getAsString());
        assertEquals(AppDriver.STUDENT, shared.get("Login").getAsString());
    }

    /** Waits for the image loader to show a loaded picture (not the placeholder) in the view. */
    private void waitForPicture(final ImageView view) {
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs 250 ms of main looper time so the image loader's posted work can
                // finish; matching the drawable's simple class name tells the loaded picture apart
                // from the placeholder.
                ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
                return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
    }

    /**
     * Reads from the feeds list field.
     */
    private View row(int position) {
        return row(list, position);
    }

    /** The row at position, scrolled into view. */
    private View row(ListView listView, int position) {
        // setSelection scrolls the position into view; because only visible rows have child views,
        // the child index is position minus the first visible position, so position 7 with
        // position 3 first visible gives child 4.
        listView.setSelection(position);
        driver.later(100);
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Feeds feed(int position) {
        // The feeds adapter's items are Feeds objects, so their titles can be checked beyond the
        // visible rows.
        return (Feeds) list.getAdapter().getItem(position);
    }

    /**
     * The emoji panel is added to the window manager as its own window rather than to the activity
     * layout, so it is found by scanning those views; if none is an EmojiView the test fails.
     */
    private ViewGroup emojiView() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof EmojiView) {
                return (ViewGroup) view;
            }
        }
        throw new AssertionError("emoji panel not shown");
    }

    /** The school publishes a new text feed. */
    private static void postFeed(int id, String title) {
        Store store = StandInServer.store();
        // Holds the store's monitor while adding, so the change does not interleave with other
        // code synchronized on the same store.
        synchronized (store) {
            // Type 3 with empty content, thumbnail and media fields makes a plain text feed; the
            // title is joined into the JSON text unescaped, so it must not contain quotes.
            store.section("feeds").getAsJsonArray().add(new JsonParser().parse("{\"Id\":" + id + ",\"Type\":3,\"Author\":\"coord.marta\","
                    + "\"PubDate\":\"2026-12-17T10:00:00\",\"Title\":\"" + title + "\",\"Description\":\"\",\"ContentURL\":\"\","
                    + "\"ThumbnailImgURL\":\"\",\"MediaId\":\"\",\"MediaVendor\":\"\",\"AllowComments\":true}"));
        }
    }

    /**
     * Counts like records matching both the feed and the login, so 1 after liking and 0 after
     * unliking.
     */
    private static int likesOf(int feedId, String login) {
        int count = 0;
        for (JsonElement like : StandInServer.store().section("feedLikes").getAsJsonArray()) {
            JsonObject record = like.getAsJsonObject();
            if (record.get("FeedId").getAsInt() == feedId && record.get("Login").getAsString().equals(login)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The last record in a store section, the one the app added most recently; an empty section
     * fails with an index exception.
     */
    private static JsonObject last(String section) {
        JsonArray records = StandInServer.store().section(section).getAsJsonArray();
        return records.get(records.size() - 1).getAsJsonObject();
    }
}
