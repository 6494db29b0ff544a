/*
 * Tests the profile screen reached from More: its two rows (user info and settings), and replacing
 * the photo from the gallery or from the camera. In both flows the photo button opens a choice
 * dialog. The test writes a JPEG of a known size and returns it as the activity result, and crop()
 * runs the crop activity and passes its result back to Home. The uploaded photo is then read back
 * from StandInServer's store as Base64 and decoded so its size can be checked. Native graphics
 * mode makes Bitmap encoding and decoding produce real pixels and sizes, which these size checks
 * need.
 */
package com.velsatro.vmobile.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.MediaStoreStandIn;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** More > profile: the user's info and settings, and a new photo through the cropper. */
@RunWith(VRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private AppDriver driver;
    /**
     * The activity returned by sign-in; the gallery, camera and crop intents are started from it
     * and their results are delivered back to it.
     */
    private Activity home;

    @Before
    public void setUp() {
        driver = new AppDriver();
        home = driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_profile_container);
        driver.later(1000);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void showsInfoAndSettingsAndUploadsAPhotoFromTheGallery() throws IOException {
        assertTrue(driver.fragment() instanceof Profile);
        assertEquals("MEU PERFIL", driver.text(R.id.profile_nav_bar_title));
        ListView list = driver.view(R.id.profile_info_list);
        assertEquals(2, list.getCount());
        assertEquals("Ana Souza", text(list, 0, R.id.profile_info_list_item_user_name));
        assertEquals("Engenharia de Software - RA 20231001", text(list, 0, R.id.profile_info_list_item_user_desc));
        assertEquals("Configurações", text(list, 1, R.id.config_name));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.icon_config)).getDrawable());

        driver.click(list.getChildAt(0).findViewById(R.id.profile_info_list_item_button_photo));
        // Item 1 of the photo dialog is the gallery; the camera test picks item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        // The picked image is written to the app's cache directory and returned as a file URI, as
        // a gallery's result data would carry it.
        File picked = new File(home.getCacheDir(), "galeria.jpg");
        image(new FileOutputStream(picked), 1600, 1200);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop();

        byte[] stored = storedPhoto();
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 1600 by 1200 pick is stored at 800 by 600, halved with its aspect ratio kept, while
        // the 300 by 400 camera picture in the other test is stored at its own size.
        assertEquals(800, uploaded.getWidth());
        assertEquals(600, uploaded.getHeight());
        // PhotoVersion reads 1 after this single upload.
        assertEquals(1, profile().get("PhotoVersion").getAsInt());
        final CircularImageView photo = list.getChildAt(0).findViewById(R.id.profile_info_list_item_user_photo);
        // the image loader hands its pictures to the screen in batches, a moment later
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper by 50 ms so the loader's batched delivery can
                // run; the check passes only once the view holds the 800-pixel-wide upload, not an
                // earlier drawable.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                return photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 800;
            }
        });
        assertEquals(600, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws IOException {
        // Registers MediaStoreStandIn for the MediaStore authority, so the content URI given to
        // the camera resolves and can be opened for writing below.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ListView list = driver.view(R.id.profile_info_list);
        driver.click(list.getChildAt(0).findViewById(R.id.profile_info_list_item_button_photo));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app is given a content URI: a plain file URI may not leave the app
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The test plays the camera app: it writes a 300 by 400 JPEG to the given output URI and
        // returns RESULT_OK with null data, because the picture is at that URI and not in the
        // result.
        image(home.getContentResolver().openOutputStream(output), 300, 400);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop();

        // storedPhoto() is called twice, and each call decodes the store's current Base64 again;
        // both calls return the same bytes because nothing changes between them.
        Bitmap uploaded = BitmapFactory.decodeByteArray(storedPhoto(), 0, storedPhoto().length);
        assertEquals(300, uploaded.getWidth());
        assertEquals(400, uploaded.getHeight());
    }


    /** The cropper (stand-in) runs on the picked image and hands its result back. */
    private void crop() {
        // After the picked picture comes back, the cropper is the next activity Home starts for a
        // result.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The request intent is launched as a real activity so the crop actually runs and sets its
        // result code and intent.
        Activity cropper = driver.launch(request.intent);
        // The original request intent is passed back so Home can match the result to the request
        // it made.
        shadowOf(home).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        driver.settle();
    }

    private static JsonObject profile() {
        // The student's profile is keyed by AppDriver.STUDENT inside the userProfiles section of
        // the store.
        return StandInServer.store().section("userProfiles").getAsJsonObject().getAsJsonObject(AppDriver.STUDENT);
    }

    private static byte[] storedPhoto() {
        return Base64.getDecoder().decode(profile().get("Photo").getAsString());
    }

    private static void image(OutputStream out, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single flat colour is used; only the size of the image matters to the checks.
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closing the stream completes the file or the provider entry before the app reads it.
        out.close();
    }

    private static String text(ListView list, int position, int id) {
        // position is a child index, so it only works for rows already laid out.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
