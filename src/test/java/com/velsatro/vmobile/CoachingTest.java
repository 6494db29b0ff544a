/*
 * Drives the student coaching area end to end with AppDriver under Robolectric: each test signs
 * in, opens coaching from the More screen, switches pager tabs, taps views, answers popup menus
 * and dialogs, and hands results back to the Home activity the way the system would. Assertions
 * check both the rendered pages and the JSON kept by StandInServer.store(), so whatever the app
 * sent is read back from sections such as coaching, coachingFiles and coachingVideos. Video
 * playback waits on threads named VimeoExtractor, which extracted() joins before reading the next
 * started activity. setUp creates a new AppDriver before each test and tearDown closes it;
 * openCoaching fills home and coaching, which most helpers then use.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velsatro.vmobile.api.to.coaching.AlliesItems;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.stub.server.User;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.ImageViewer;
import com.velsatro.vmobile.ui.VimeoPlayer;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingAllies;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingArranges;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingChallenges;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingDreams;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingMain;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingStart;
import com.velsatro.vmobile.ui.widget.CustomViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The student's coaching pages, opened from More: presentation, dreams, challenges, arrangements, allies. */
@RunWith(VRobolectricTestRunner.class)
public class CoachingTest {

    /**
     * Prefix of every expected player and image-viewer URL in the assertions below.
     */
    private static final String HOST = "http://127.0.0.1:18089";
    /** A 16x16 PNG, as a picked or photographed image. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQAQMAAAAlPW0iAAAAA1BMVEUqb5cero9jAAAADElEQVQI12NgIA0AAAAwAAHHqoWOAAAAAElFTkSuQmCC");

    /**
     * Replaced mid-test in the permission test, so tearDown closes whichever driver is current.
     */
    private AppDriver driver;
    /**
     * Set by openCoaching; its shadow records the activities the pages start and receives the
     * results handed back to them.
     */
    private Home home;
    /**
     * Container fragment whose child fragment manager page(Class) searches for each tab's page.
     */
    private CoachingMain coaching;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // Runs after every test, including ones that fail partway.
        driver.close();
    }

    @Test
    public void coachingHomeShowsThePresentationInTabsAndPlaysItsVideo() {
        openCoaching();
        PagerSlidingTabStrip strip = driver.view(R.id.coaching_main_tab);
        // The strip's first child holds one view per tab in page order, the same container
        // tab(int) indexes into.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(6, tabs.getChildCount());
        assertEquals("Meus Sonhos", ((TextView) tabs.getChildAt(1)).getText().toString());
        View start = page(CoachingStart.class);
        assertTrue(text(start, R.id.go_logo_text).startsWith("Bem-vinda ao seu programa de coaching"));

        // The player intent's video_url is built from HOST, the video's id and its chosen quality.
        Intent player = play(start);
        assertEquals(VimeoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(HOST + "/video/401001/720p.mp4", player.getStringExtra("video_url"));

        // The start button moves the pager to page 1, the dreams page.
        driver.click(start.findViewById(R.id.coaching_start_button));
        assertEquals(1, ((CustomViewPager) driver.view(R.id.coaching_main_viewpager_content)).getCurrentItem());
    }

    @Test
    public void dreamsShowTextAndPhotosSaveTheBoardAndAddViewAndDeletePhotos() throws IOException {
        openCoaching();
        tab(1);
        View dreams = page(CoachingDreams.class);
        assertTrue(text(dreams, R.id.my_dreams_text).startsWith("Quais são os seus sonhos?"));
        assertEquals("Meu futuro", text(dreams, R.id.coaching_option_dream_board_name));
        RecyclerView photos = dreams.findViewById(R.id.coaching_photos_list);
        // Four slots are shown while the store holds two photos before the add below (three after
        // it), so slots 2 and 3 start empty.
        assertEquals(4, photos.getAdapter().getItemCount());

        EditText boardName = dreams.findViewById(R.id.coaching_option_dream_board_name);
        boardName.setText("Meu grande futuro");
        // The DONE editor action is what saves the board name; settle() waits for that request
        // before the store is read back.
        boardName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        driver.settle();
        assertEquals("Meu grande futuro", page("dreams").get("BoardName").getAsString());

        // a photo from the gallery goes into the first empty slot
        driver.click(photo(photos, 2, R.id.coaching_dreams_list_item_photo));
        // Menu item 0 on an empty slot opens the source dialog, whose item 1 is the gallery and
        // item 0 the camera, as the challenges test uses it.
        chooseMenuItem(0);
        chooseDialogItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The picked image is a file URI of the PNG written into the cache directory.
        returnResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.png"))));
        // The page opens the crop screen next, and only the crop result leads to the upload
        // checked below.
        cropAndReturn();
        JsonArray stored = page("dreams").getAsJsonArray("Photos");
        assertEquals(3, stored.size());
        String added = stored.get(2).getAsJsonObject().get("FileId").getAsString();
        // An upload must leave both a photo entry and a file under the same FileId.
        assertTrue(files().has(added));

        // the slot now holds the server's photo: view it, then delete the first one
        driver.click(photo(photos, 2, R.id.coaching_dreams_list_item_photo));
        // On a filled slot menu item 0 opens the viewer instead of the source dialog, and item 1
        // deletes.
        chooseMenuItem(0);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(HOST + "/files/coaching/" + added, viewer.getStringExtra("image_url"));

        driver.click(photo(photos, 0, R.id.coaching_dreams_list_item_photo));
        chooseMenuItem(1);
        confirm();
        stored = page("dreams").getAsJsonArray("Photos");
        assertEquals(2, stored.size());
        // Deleting removes both the photo entry and its file from the store.
        assertTrue(!files().has("f3b1c2d4-dream-viagem"));
    }


    @Test
    public void challengesShowPhotosByPositionAddFromTheCameraAndDelete() throws IOException {
        // Registers a provider under the MediaStore authority so the camera's EXTRA_OUTPUT URI can
        // be opened for writing below.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        openCoaching();
        tab(4);
        View challenges = page(CoachingChallenges.class);
        assertTrue(text(challenges, R.id.my_challenges_text).startsWith("Registre com uma foto"));
        RecyclerView photos = challenges.findViewById(R.id.coaching_photos_list);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Passing 0 to photo() returns the whole item view, which is what challenge items react
        // to.
        assertEquals("Final do Curso", text(photo(photos, 1, 0), R.id.coaching_challenges_list_item_name));

        // the empty end-of-course slot gets a photo from the camera
        driver.click(photo(photos, 1, 0));
        chooseMenuItem(0);
        chooseDialogItem(0);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writing the PNG to the camera's output URI plays the part of the captured photo; the
        // camera was started without a result request, yet its result is still delivered through
        // Home.
        write(home.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        returnResult(camera, Activity.RESULT_OK, null);
        cropAndReturn();
        // Challenge photos live in the difficulties section keyed by PhotoPosition, which counts
        // from 1: slot 1 is position "2" and slot 0 is position "1".
        String added = photoAt("2").get("FileId").getAsString();
        assertTrue(files().has(added));
        driver.click(photo(photos, 1, 0));
        chooseMenuItem(0);
        assertEquals(HOST + "/files/coaching/" + added, shadowOf(home).getNextStartedActivity().getStringExtra("image_url"));

        driver.click(photo(photos, 0, 0));
        chooseMenuItem(1);
        confirm();
        assertNull(photoAt("1"));
        assertTrue(!files().has("5c2f8e90-challenge-inicio"));
    }

    @Test
    public void arrangementsListTheirVideosAndPlayTheHighestQuality() {
        openCoaching();
        tab(5);
        View arranges = page(CoachingArranges.class);
        assertEquals("Combinados para organizar a sua rotina de estudos.", text(arranges, R.id.my_arranges_text));
        ListView list = arranges.findViewById(R.id.coaching_arranges_list);
        assertEquals(2, list.getAdapter().getCount());

        // 401005 streams 720p, 360p and 1080p: the highest by number is played, not the last by text
        list.performItemClick(null, 1, 1);
        // The list click itself starts extraction, so this waits with extracted() rather than
        // play().
        Intent player = extracted();
        assertEquals(HOST + "/video/401005/1080p.mp4", player.getStringExtra("video_url"));
    }

    @Test
    public void alliesAreAddedWithAMaskedPhoneEditedAndDeleted() {
        openCoaching();
        tab(3);
        ListView list = page(CoachingAllies.class).findViewById(R.id.coaching_allies_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Maria Souza", ((AlliesItems) list.getAdapter().getItem(0)).getNameAllie());

        driver.click(page(CoachingAllies.class).findViewById(R.id.ally_button_add));
        Intent add = shadowOf(home).getNextStartedActivity();
        // Runs the ally screen from the intent Home started; for a new ally its title reads Novo.
        driver.launch(add);
        assertEquals("Novo", driver.text(R.id.coaching_ally_title));
        driver.type(R.id.coaching_ally_name, "João Lima");
        driver.type(R.id.coaching_ally_link, "Tio");
        driver.type(R.id.coaching_ally_phone, "11912345678");
        // Eleven digits are masked as (DD) DDDDD-DDDD while typing; ten digits give (DD)
        // DDDD-DDDD, as the next test checks.
        assertEquals("(11) 91234-5678", driver.text(R.id.coaching_ally_phone));
        driver.type(R.id.coaching_ally_email, "joao.lima@example.com");
        save(add);
        list = page(CoachingAllies.class).findViewById(R.id.coaching_allies_list);
        assertEquals(3, list.getAdapter().getCount());
        // The new ally is appended at index 2 and its phone is stored with the mask.
        JsonObject stored = ally(2);
        assertEquals("João Lima", stored.get("NameAllie").getAsString());
        assertEquals("(11) 91234-5678", stored.get("Phone").getAsString());

        // Tapping an existing item opens the same screen prefilled; editing keeps the count at 3.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(home).getNextStartedActivity();
        driver.launch(edit);
        assertEquals("(11) 98765-4321", driver.text(R.id.coaching_ally_phone));
        driver.type(R.id.coaching_ally_link, "Madrinha");
        save(edit);
        assertEquals("Madrinha", ally(0).get("FamilyLink").getAsString());
        assertEquals(3, allies().size());

        page(CoachingAllies.class).<ListView>findViewById(R.id.coaching_allies_list).performItemClick(null, 1, 1);
        Intent delete = shadowOf(home).getNextStartedActivity();
        Activity screen = driver.launch(delete);
        driver.click(R.id.ally_button_delete);
        confirm();
        // The delete path finishes the screen after confirmation, and its result must still reach
        // Home for the list to reload.
        returnResult(delete, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(2, allies().size());
        // With index 1 removed, the ally added earlier moves from index 2 to index 1.
        assertEquals("João Lima", ally(1).get("NameAllie").getAsString());
        assertEquals(2, page(CoachingAllies.class).<ListView>findViewById(R.id.coaching_allies_list).getAdapter().getCount());
    }

    @Test
    public void allyRequiredFieldsAreRefusedInOrderAndAServerRefusalKeepsTheScreen() {
        openCoaching();
        tab(3);
        driver.click(page(CoachingAllies.class).findViewById(R.id.ally_button_add));
        Activity screen = driver.launch(shadowOf(home).getNextStartedActivity());
        int[] fields = {R.id.coaching_ally_name, R.id.coaching_ally_link, R.id.coaching_ally_phone, R.id.coaching_ally_email};
        String[] names = {"Nome", "Parentesco", "Telefone", "Email"};
        // Each save flags only the first empty field in the order name, link, phone, email and
        // clears the others; the field is then filled, with ten digits for the phone and a
        // non-blank value elsewhere.
        for (int i = 0; i < fields.length; i++) {
            driver.click(R.id.ally_btn_save);
            assertEquals("Campo " + names[i] + " deve ser informado.", driver.<EditText>view(fields[i]).getError().toString());
            for (int j = 0; j < fields.length; j++) {
                if (j != i) {
                    assertNull(driver.<EditText>view(fields[j]).getError());
                }
            }
            driver.type(fields[i], i == 2 ? "1134567890" : "   x");
        }
        assertEquals("(11) 3456-7890", driver.text(R.id.coaching_ally_phone));
        // No save follows the last typed field, so the screen stays open and the store still holds
        // two allies.
        assertTrue(!screen.isFinishing());
        assertEquals(2, allies().size());

        // an ally deleted elsewhere: the server's refusal is shown and the screen stays
        screen.finish();
        page(CoachingAllies.class).<ListView>findViewById(R.id.coaching_allies_list).performItemClick(null, 0, 0);
        screen = driver.launch(shadowOf(home).getNextStartedActivity());
        // Removes the ally from the store under the open editor, so the save meets the server's
        // refusal.
        allies().remove(0);
        driver.click(R.id.ally_btn_save);
        assertEquals("Aliado não encontrado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aVideoOpensOnePlayerAtATimeAndAFailedExtractionAllowsAnotherTry() {
        openCoaching();
        View start = page(CoachingStart.class);
        JsonArray videos = StandInServer.store().section("coachingVideos").getAsJsonArray();
        // Without the presentation's entry in coachingVideos extraction opens no player; appending
        // it back restores playback.
        JsonElement presentation = videos.remove(0);
        assertNull(play(start));
        videos.add(presentation);
        Intent player = play(start);
        assertNotNull(player);
        // A second tap while a player is open starts nothing until RESULT_PLAYER_CLOSED comes back
        // through Home.
        assertNull(play(start));
        returnResult(player, VimeoPlayer.RESULT_PLAYER_CLOSED, null);
        assertNotNull(play(start));
    }

    @Test
    public void moreOffersCoachingOnlyToStudentsWithThePermission() {
        for (User user : StandInServer.store().users()) {
            // Users whose personType is "2" get permission "0" and all others "1"; the test
            // expects the coaching entry hidden for both sign-ins below.
            user.params.addProperty("Unc-AccessGOPermission", user.personType.equals("2") ? "0" : "1");
        }
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        assertEquals(View.GONE, driver.view(R.id.more_items_coaching_container).getVisibility());
        // The first driver is closed here so a second one can sign in as a teacher.
        driver.close();

        driver = new AppDriver();
        driver.signInTeacher();
        driver.click(R.id.home_btn_more);
        assertEquals(View.GONE, driver.view(R.id.more_items_coaching_container).getVisibility());
    }

    // region helpers

    private void openCoaching() {
        // Home, then More, then the coaching entry; the fragment shown afterwards must be
        // CoachingMain or the cast fails.
        home = driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_coaching_container);
        coaching = (CoachingMain) driver.fragment();
    }

    private void tab(int position) {
        PagerSlidingTabStrip strip = driver.view(R.id.coaching_main_tab);
        // Clicks the tab view at this index in the strip's first child, 0 being the start page.
        driver.click(((ViewGroup) strip.getChildAt(0)).getChildAt(position));
    }

    /** The view of the coaching page of this type. */
    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first child fragment of the given class and fails the test when
        // none is attached.
        for (Fragment fragment : coaching.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static String text(View page, int id) {
        View view = page.findViewById(id);
        // Expandable text views expose their text through their own getText, so they are read
        // apart from plain TextViews.
        return (view instanceof ExpandableTextView ? ((ExpandableTextView) view).getText() : ((TextView) view).getText()).toString();
    }

    private View photo(RecyclerView list, int position, int id) {
        // The position must already be laid out, since findViewHolderForAdapterPosition yields
        // null otherwise; id 0 means the item itself.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    /** Taps the page's play button and waits for the player the extracted stream opens. */
    private Intent play(View page) {
        driver.click(page.findViewById(R.id.coaching_button_play));
        return extracted();
    }

    /** Waits for the video extractor's threads, then returns the screen their answer opened (or null). */
    private Intent extracted() {
        // Scans every live thread by name and joins each extractor for up to 20 s; already
        // finished ones are no longer listed.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("VimeoExtractor")) {
                try {
                    thread.join(20000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // look() runs what the extractor posted to the main thread before the next started
        // activity is read, which is null if none was started.
        driver.look();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Picks the item at this position of the popup menu shown last. */
    private void chooseMenuItem(int position) {
        // The application shadow remembers the latest popup; its list is found depth-first in the
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, position, position);
        // Dismissed by hand after the click, then look() runs whatever the choice posted.
        popup.dismiss();
        driver.look();
    }

    /**
     * Depth-first search returning the first ListView, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void chooseDialogItem(int position) {
        // The latest dialog must be a support AlertDialog with a list, such as the photo source
        // picker.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        driver.look();
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 is the dialog's positive button.
        driver.click(dialog.findViewById(android.R.id.button1));
    }

    /** Hands a result to Home, as the system does when the screen opened for it ends. */
    private void returnResult(Intent started, int resultCode, Intent data) {
        // Delivers the result to Home's onActivityResult, then look() runs whatever that posts.
        shadowOf(home).receiveResult(started, resultCode, data);
        driver.look();
    }

    /** Runs the crop screen the page opened and returns its result to the page. */
    private void cropAndReturn() {
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = driver.launch(crop);
        // The crop screen's own result code and data are forwarded unchanged.
        returnResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private File image(String name) throws IOException {
        // Cache-directory file holding IMAGE, used as the gallery pick.
        File file = new File(home.getCacheDir(), name);
        write(new FileOutputStream(file));
        return file;
    }

    /**
     * Closes the stream after the write, including the camera output stream.
     */
    private static void write(OutputStream out) throws IOException {
        out.write(IMAGE);
        out.close();
    }

    private static JsonObject page(String name) {
        // Reads one page's JSON, such as dreams, difficulties or allies, under the fixed key
        // inside the coaching section.
        return StandInServer.store().section("coaching").getAsJsonObject().getAsJsonObject("20231001").getAsJsonObject(name);
    }

    private static JsonObject files() {
        return StandInServer.store().section("coachingFiles").getAsJsonObject();
    }

    /** Saves on the ally screen and hands its result back to the allies page. */
    private void save(Intent started) {
        // The screen is captured before the click, since saving finishes it.
        Activity screen = driver.current();
        driver.click(R.id.ally_btn_save);
        assertTrue(screen.isFinishing());
        returnResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static JsonArray allies() {
        return page("allies").getAsJsonArray("Items");
    }

    private static JsonObject ally(int index) {
        return allies().get(index).getAsJsonObject();
    }

    private static JsonObject photoAt(String position) {
        for (JsonElement photo : page("difficulties").getAsJsonArray("Photos")) {
            // Positions are compared as strings; null is returned when no photo has this position.
            if (photo.getAsJsonObject().get("PhotoPosition").getAsString().equals(position)) {
                return photo.getAsJsonObject();
            }
        }
        return null;
    }

    // endregion
}
