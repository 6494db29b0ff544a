/*
 * Base fragment for coaching screens, which provides video playback and picking and cropping a
 * photo. openVimeoVideo extracts a video's streams, picks the one with the highest numbered
 * quality and opens it in VimeoPlayer, and the videoIsPlaying flag blocks a second launch. Photos
 * follow a fixed order: askUserAPhotoAndMayUploadIt starts the camera or the gallery,
 * onActivityResult passes the chosen image to beginCrop, and the crop result then calls the
 * handleCrop hook that subclasses override. Subclasses fill in the credentials, context and view
 * fields.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.VimeoPlayer;
import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.util.FileUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import uk.welvatec.vimeoextractor.OnVimeoExtractionListener;
import uk.welvatec.vimeoextractor.VimeoExtractor;
import uk.welvatec.vimeoextractor.VimeoVideo;

public class CoachingBase extends FragmentBase {

    protected ContextResponse.EducationalContext educationalContext;
    protected UserCredentials credentials;

    /**
     * Blocks a second player from opening on repeated taps. It is cleared on extraction failure, when
     * the video has no stream, or when the player returns result code 7000.
     */
    protected boolean videoIsPlaying;

    protected TextView textVideoPlay;
    protected ImageView imgPlayIcon;
    protected ImageView imgVideoThumb;

    protected ViewGroup videoContainnerView;

    protected ViewGroup mainContainnerView;

    protected AVLoadingIndicatorView spinKitView;

    /**
     * rowIndex goes into both photo file names, so different values of rowIndex get separate
     * camera and crop files.
     */
    protected int rowIndex;
    /**
     * These request codes are distinct from each other and from 0, the code used to launch the
     * player.
     */
    private final int CAMERA_PIC_REQUEST = 5000;
    private final int SELECT_PHOTO = 100;

    public CoachingBase() {
    }

    protected void openVimeoVideo(String urlString) {

        if (!videoIsPlaying){

            videoIsPlaying = true;

            // Extraction runs asynchronously, and the flag stays set until a callback clears it or
            // the player's result arrives.
            VimeoExtractor.getInstance().fetchVideoWithURL(urlString, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    // A map from the video file quality to the URL
                    if (!video.getStreams().keySet().isEmpty()) {

                        List<String> keys = new ArrayList<String>(video.getStreams().keySet());

                        final Comparator<String> numberedStringLexicalComparator = new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                // Every "p" is stripped and the rest is parsed as an integer, so
                                // "720p" becomes 720. Each key must be digits with "p" characters,
                                // because anything else makes Integer.valueOf throw inside
                                // onSuccess.
                                Integer res1 = Integer.valueOf(o1.replace("p", ""));
                                Integer res2 = Integer.valueOf(o2.replace("p", ""));

                                // Returns -1, 0 or 1 by numeric value, so keys sort by number and
                                // not by text. For example, "1080p" sorts after "720p" even though
                                // "1" comes before "7" as a character.
                                return res1.compareTo(res2) < 0 ? -1 : res1.compareTo(res2) > 0
                                        ? 1 : 0;
                            }
                        };

                        Collections.sort(keys, numberedStringLexicalComparator);

                        // After the ascending sort, the last index is the highest numeric quality,
                        // e.g. "1080p" from {"360p", "720p", "1080p"}.
                        String hdStream = video.getStreams().get(keys.get(keys.size() - 1));

                        Intent myIntent = new Intent(getActivity(), VimeoPlayer.class);
                        myIntent.putExtra(Constant.ItentParams.VIDEO_URL, hdStream);
                        // Request code 0 matches no case in the requestCode switch, so the
                        // player's return is handled only by the resultCode switch.
                        startActivityForResult(myIntent, 0);

                        videoIsPlaying = true;
                    } else {
                        // No stream to play, so allow another attempt
                        videoIsPlaying = false;
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Nothing is playing, so allow another attempt
                    videoIsPlaying = false;
                }
            });
        }
    }

    // region Shared methods / logic

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * The host must be an ActivityBase. The dialog uses the app name as its title and an OK
     * button, and the optional callback runs on OK only when it is non-null.
     */
    protected void showDialogError(String error, final Runnable positiveButtonCallback) {
        ((ActivityBase)getActivity()).showInformation(getString(R.string.app_name), error, getString(R.string.ok), new Runnable() {
            @Override
            public void run() {
                if (positiveButtonCallback != null)
                    positiveButtonCallback.run();
            }
        });
    }

    /**
     * The name is built from the bundle_id string, then rowIndex, then a fixed suffix. For
     * rowIndex 2 that gives bundle_id followed by "2_coaching_camera_photo.jpg". The capture and
     * the read-back both call this, so they point at the same file.
     */
    private String getGetCameraPhotoFilemame(){
        return getResources().getString(R.string.bundle_id) + rowIndex + "_coaching_camera_photo.jpg";
    }

    // endregion

    // region Photo action methods

    // Returns the file for a photo stored on disk given the fileName
    public File getCameraFile(String fileName) {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // Create the storage directory if it does not exist

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            Log.e("vmobile", "failed to create directory");
        }

        // Return the file target for the photo based on filename
        File file = new File(mediaStorageDir.getAbsolutePath(), fileName);

        return file;
    }

    public Uri getPhotoFileUri(String fileName) {
        File file = getCameraFile(fileName);

        return file == null ? null : FileUtils.getUriFromFile(getActivity(), file);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch (requestCode){
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                // The result is parsed before resultCode is checked, but it is only used on the
                // error path.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    // The crop has already been written to the output Uri from getCropUri, so
                    // overrides of handleCrop read the image from there.
                    handleCrop();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    error.printStackTrace();
                }
            } break;

            case CAMERA_PIC_REQUEST: {
                // Make sure the request was successful
                if (resultCode == ActivityBase.RESULT_OK)
                    beginCrop(getPhotoFileUri(getGetCameraPhotoFilemame()));

            } break;

            case SELECT_PHOTO: {
                // Make sure the request was successful
                if (resultCode == ActivityBase.RESULT_OK) {
                    // The gallery returns the selected content Uri in the intent's data.
                    Uri selectedImageUri = data.getData();
                    beginCrop(selectedImageUri);
                }
            } break;
        }

        // Result sent back when the video player finishes
        switch (resultCode){
            case VimeoPlayer.RESULT_PLAYER_CLOSED:{
                videoIsPlaying = false;
            } break;
        }
    }

    private String getGetCameraCropPhotoFilemame(){
        return getResources().getString(R.string.bundle_id) + rowIndex + "_coaching_camera_crop_photo.jpg";
    }

    private void beginCrop(Uri source) {
        // The crop is written to the cache file from getCropUri and limited to at most 800 by 800
        // pixels.
        Uri destination = (getCropUri());
        CropImage.ActivityBuilder activityBuilder = CropImage.activity(source);
        activityBuilder.setOutputUri(destination);
        activityBuilder.setMaxCropResultSize(800,800);
        // Starting the crop with this fragment sends its result back to this onActivityResult
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        activityBuilder.start(getContext(), this);
    }

    protected Uri getCropUri(){
        return Uri.fromFile(new File(getActivity().getCacheDir(), getGetCameraCropPhotoFilemame()));
    }

    protected void handleCrop(){

    }

    /**
     * Shows a two-item chooser, where index 0 opens the camera and index 1 opens the gallery.
     */
    void askUserAPhotoAndMayUploadIt()
    {
        AlertDialog.Builder getImageFrom = new AlertDialog.Builder(getActivity());
        getImageFrom.setTitle("Escolher nova foto");
        final CharSequence[] opsChars = { "Câmera", "Galeria" };
        getImageFrom.setItems(opsChars, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera saves into the public Pictures file named for this rowIndex,
                    // which the CAMERA_PIC_REQUEST branch later reads back.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(getGetCameraPhotoFilemame()));

                    startActivityForResult(intent, CAMERA_PIC_REQUEST);

                } else if (which == 1) {

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser wraps a GET_CONTENT request that accepts any image type.
                    startActivityForResult(Intent.createChooser(intent, "Escolha da galeria"), SELECT_PHOTO);
                }

                dialog.dismiss();
            }
        });

        getImageFrom.create().show();
    }

    // endregion
}
