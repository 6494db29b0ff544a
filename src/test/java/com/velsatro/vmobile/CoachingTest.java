package com.velsatro.vmobile.ui.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.stub.server.StandInServer;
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
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The student's coaching pages, opened from More: presentation, dreams, challenges, arrangements, allies. */
@RunWith(VRobolectricTestRunner.class)
public class CoachingTest {

    private static final String HOST = "http://127.0.0.1:18089";
    /** A 16x16 PNG, as a picked or photographed image. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQAQMAAAAlPW0iAAAAA1BMVEUqb5cero9jAAAADElEQVQI12NgIA0AAAAwAAHHqoWOAAAAAElFTkSuQmCC");

    private AppDriver driver;
    private Home home;
    private CoachingMain coaching;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void coachingHomeShowsThePresentationInTabsAndPlaysItsVideo() {
        openCoaching();
        PagerSlidingTabStrip strip = driver.view(R.id.coaching_main_tab);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(6, tabs.getChildCount());
        assertEquals("Meus Sonhos", ((TextView) tabs.getChildAt(1)).getText().toString());
        View start = page(CoachingStart.class);
        assertTrue(text(start, R.id.go_logo_text).startsWith("Bem-vinda ao seu programa de coaching"));

        Intent player = play(start);
        assertEquals(VimeoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(HOST + "/video/401001/360p.mp4", player.getStringExtra("video_url"));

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
        assertEquals(4, photos.getAdapter().getItemCount());

        EditText boardName = dreams.findViewById(R.id.coaching_option_dream_board_name);
        boardName.setText("Meu grande futuro");
        boardName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        driver.settle();
        assertEquals("Meu grande futuro", page("dreams").get("BoardName").getAsString());

        // a photo from the gallery goes into the first empty slot
        driver.click(photo(photos, 2, R.id.coaching_dreams_list_item_photo));
        chooseMenuItem(0);
        chooseDialogItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        returnResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.png"))));
        cropAndReturn();
        JsonArray stored = page("dreams").getAsJsonArray("Photos");
        assertEquals(3, stored.size());
        String added = stored.get(2).getAsJsonObject().get("FileId").getAsString();
        assertTrue(files().has(added));

        // the first photo: view, then delete
        driver.click(photo(photos, 0, R.id.coaching_dreams_list_item_photo));
        chooseMenuItem(0);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(HOST + "/files/coaching/f3b1c2d4-dream-viagem", viewer.getStringExtra("image_url"));

        driver.click(photo(photos, 0, R.id.coaching_dreams_list_item_photo));
        chooseMenuItem(1);
        confirm();
        stored = page("dreams").getAsJsonArray("Photos");
        assertEquals(2, stored.size());
        assertTrue(!files().has("f3b1c2d4-dream-viagem"));
    }

    // region helpers

    private void openCoaching() {
        home = driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_coaching_container);
        coaching = (CoachingMain) driver.fragment();
    }

    private void tab(int position) {
        PagerSlidingTabStrip strip = driver.view(R.id.coaching_main_tab);
        driver.click(((ViewGroup) strip.getChildAt(0)).getChildAt(position));
    }

    /** The view of the coaching page of this type. */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : coaching.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static String text(View page, int id) {
        View view = page.findViewById(id);
        return (view instanceof ExpandableTextView ? ((ExpandableTextView) view).getText() : ((TextView) view).getText()).toString();
    }

    private View photo(RecyclerView list, int position, int id) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    /** Taps the page's play button and waits for the player the extracted stream opens. */
    private Intent play(View page) {
        driver.click(page.findViewById(R.id.coaching_button_play));
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(home).getNextStartedActivity();
    }

    /** Picks the item at this position of the popup menu shown last. */
    private void chooseMenuItem(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, position, position);
        popup.dismiss();
        driver.look();
    }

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
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        driver.look();
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        driver.click(dialog.findViewById(android.R.id.button1));
    }

    /** Hands a result to Home, as the system does when the screen opened for it ends. */
    private void returnResult(Intent started, int resultCode, Intent data) {
        shadowOf(home).receiveResult(started, resultCode, data);
        driver.look();
    }

    /** Runs the crop screen the page opened and returns its result to the page. */
    private void cropAndReturn() {
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = driver.launch(crop);
        returnResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private File image(String name) throws IOException {
        File file = new File(home.getCacheDir(), name);
        write(file);
        return file;
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(IMAGE);
        out.close();
    }

    private static JsonObject page(String name) {
        return StandInServer.store().section("coaching").getAsJsonObject().getAsJsonObject("20231001").getAsJsonObject(name);
    }

    private static JsonObject files() {
        return StandInServer.store().section("coachingFiles").getAsJsonObject();
    }

    // endregion
}
