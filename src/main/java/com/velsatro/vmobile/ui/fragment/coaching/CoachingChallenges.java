/*
 * Shows the user's coaching challenge screen: the challenge text, a thumbnail and play action for
 * the first video, and a vertical list of photo slots. onStart loads the data with
 * GetCoachingMyChallengesTask into a static cached response and builds the adapter. Tapping a list
 * item opens a popup menu: a slot with a photo can be viewed or deleted, and an empty slot offers
 * a new photo, which stores the slot in rowIndex. handleCrop later reads rowIndex, shows the
 * cropped image in that slot, uploads it, and puts the server's Photos entry at the same list
 * position. Because the cached response is static, every instance and every callback edits the
 * same photo list.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.DeletePhotoChallengeTask;
import com.velsatro.vmobile.api.task.coaching.GetCoachingMyChallengesTask;
import com.velsatro.vmobile.api.task.coaching.UploadChallengePhotoTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachMyChallengesResponse;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.api.to.coaching.Photos;
import com.velsatro.vmobile.api.to.coaching.Videos;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.ImageViewer;
import com.velsatro.vmobile.ui.adapter.coaching.CoachingChallengesAdapter;
import com.velsatro.vmobile.util.FileUtils;
import com.velsatro.vmobile.util.MediaUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Observable;

public class CoachingChallenges extends CoachingBase{
    // Variables
    public CoachingChallengesListener listener;
    /**
     * Static cache shared by all instances. Null means nothing is loaded yet. newInstance resets
     * it, and only a non-null task payload replaces it.
     */
    private static CoachMyChallengesResponse coachMyChallengesResponse;
    private CoachingChallengesAdapter adapter;
    private RecyclerView gridView;
    private ExpandableTextView txtChallenge;
    boolean isTextViewClicked = false;

    // Static   
    public static CoachingChallenges newInstance(final Context context, final CoachingChallengesListener listener) {
        // The listener is set on the instance directly. The Bundle stays empty.
        final Bundle params = new Bundle();
        final CoachingChallenges fragment = (CoachingChallenges)Fragment.instantiate(context, CoachingChallenges.class.getName(), params);
        fragment.listener = listener;
        // Clearing the shared cache makes the next onStart of any instance load again, not only
        // this new fragment's.
        coachMyChallengesResponse = null;
        return fragment;
    }

    // Activity interface   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.coaching_option_challenges, container, false);
        txtChallenge = (ExpandableTextView) result.findViewById(R.id.my_challenges_text);
        imgVideoThumb = (ImageView) result.findViewById(R.id.coaching_video_thumb);
        imgPlayIcon = (ImageView) result.findViewById(R.id.coaching_button_play);
        imgPlayIcon.setColorFilter(getActivity().getResources().getColor(R.color.score_background_color));
        mainContainnerView = (ViewGroup) result.findViewById(R.id.my_challenges_main_containner);
        mainContainnerView.setVisibility(View.INVISIBLE);
        spinKitView = (AVLoadingIndicatorView) result.findViewById(R.id.spin_kit);
        spinKitView.hide();
        videoContainnerView = (ViewGroup) result.findViewById(R.id.coaching_video_containner);
        imgPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first video is played. A null or empty list, or a video with no URL,
                // makes the tap do nothing.
                if (coachMyChallengesResponse != null && coachMyChallengesResponse.getVideos() != null && coachMyChallengesResponse.getVideos().size() > 0) {
                    Videos video = coachMyChallengesResponse.getVideos().get(0);
                    if (video != null && video.getUrl() != null) {
                        openVimeoVideo(video.getUrl());
                    }
                }
            }
        });
        textVideoPlay = (TextView) result.findViewById(R.id.coaching_video_title);
        textVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title goes through the play icon's handler, so both use the same
                // checks.
                imgPlayIcon.performClick();
            }
        });
        videoContainnerView.setVisibility(mainContainnerView.getVisibility());
        gridView = (RecyclerView) result.findViewById(R.id.coaching_photos_list);
        gridView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
        return result;
    }   
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The data will be loaded in onStart() method.
    }   
    
    @Override
    public void onStart() {

        super.onStart();
        // The activity must be a Home, or this cast throws. Values are read again on every start,
        // so the tasks below use the current context and credentials.
        educationalContext = ((Home)getActivity()).getCurrentContext();
        credentials = ((Home)getActivity()).getCredentials();
                
        // First load shows the spinner and builds the adapter in the callback. Later starts reuse
        // the cached response and the adapter built on that load; with no adapter it loads again.
        if (coachMyChallengesResponse == null || adapter == null) {
            // The spinner is shown only on this loading path. The cached path below never shows
            // it.
            spinKitView.show();
            this.getMyChallengesData(credentials, educationalContext,
                    true, new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is hidden before the detach check, so a load that
                            // finishes after the fragment has left its activity still stops it.
                            spinKitView.hide();
                            if (getActivity() == null) return;
                            // A null cache leaves the content invisible and shows no message. The
                            // adapter stays null, so the next onStart tries again.
                            if (coachMyChallengesResponse != null) {
                                if (coachMyChallengesResponse.getSuccess()) {
                                    if (coachMyChallengesResponse.getVideos() != null && coachMyChallengesResponse.getVideos().size() > 0) {
                                        Videos video = coachMyChallengesResponse.getVideos().get(0);
                                        Picasso.with(getActivity()).load(video.getVideoThumb()).placeholder(R.drawable.video_icon).error(R.drawable.video_icon).into(imgVideoThumb);
                                    }

                                    mainContainnerView.setVisibility(View.VISIBLE);   
                                    txtChallenge.setText(coachMyChallengesResponse.getText());
                                    videoContainnerView.setVisibility(mainContainnerView.getVisibility());
                                    // The adapter and its click listener are created only here.
                                    // The cached path in the else branch reuses them.
                                    adapter = new CoachingChallengesAdapter(getActivity(), coachMyChallengesResponse.getPhotos());
                                    gridView.setAdapter(adapter);   
                                    adapter.setOnItemClickListener(new CoachingChallengesAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(final Photos photo, final View v, final int position) {
                                            // A non-null photo URL marks a filled slot. Such a
                                            // slot gets the view and delete menu, and an empty one
                                            // gets the menu with the new item.
                                            if (photo.getPhotoUrl() != null){
                                                final PopupMenu popup = new PopupMenu(getActivity(), v);
                                                MenuInflater inflater = popup.getMenuInflater();
                                                inflater.inflate(R.menu.coaching_dreams_popup_edit_item, popup.getMenu());
                                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                    @Override
                                                    public boolean onMenuItemClick(MenuItem item) {
                                                        // Delete first asks for confirmation. The task runs
                                                        // only from the OK runnable, and cancel passes null.
                                                        if(item.getItemId() == R.id.item_delete){
                                                            ((ActivityBase)getActivity()).showConfirmation(getString(R.string.app_name), "Confirma a exclusão desta foto ?", getActivity().getString(R.string.ok), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    final DeletePhotoChallengeTask task = new DeletePhotoChallengeTask(new TaskResult() {
                                                                        @Override
                                                                        public void onTaskResult(AsyncTask<?, ?, ?> sender, TaskResponse result) {
                                                                            // On success, the clicked row's image is set to the
                                                                            // placeholder and both URLs are cleared. The next
                                                                            // tap then takes the empty-slot branch. A null
                                                                            // payload shows nothing.
                                                                            if(result.getTo() != null && ((CoachingResponse)result.getTo()).getSuccess()){
                                                                                CircularImageView imageView = (CircularImageView) v.findViewById(R.id.coaching_challenges_list_item_photo);
                                                                                imageView.setImageResource(R.drawable.no_photo_icon);
                                                                                photo.setPhotoUrl(null);
                                                                                photo.setOriginalPhotoUrl(null);
                                                                                adapter.notifyDataSetChanged();
                                                                            }
                                                                            else if(result.getTo() != null && !((CoachingResponse)result.getTo()).getSuccess()){
                                                                                ((ActivityBase)getActivity()).showInformation(getString(R.string.app_name), ((CoachingResponse)result.getTo()).getError(),getActivity().getString(R.string.ok),null);
                                                                            }
                                                                        }
                                                                    });
                                                                    // The arguments are the credentials, the educational
                                                                    // context and the photo id, in that order.
                                                                    task.execute(credentials.toString(), educationalContext.toString(), photo.getPhotoId());
                                                                }
                                                            }, getActivity().getString(R.string.cancel), null);
                                                        }
                                                        if(item.getItemId() == R.id.item_view){
                                                            Intent intent = new Intent(getContext(), ImageViewer.class);
                                                            // The viewer receives the photo URL, not
                                                            // getOriginalPhotoUrl.
                                                            intent.putExtra(Constant.ItentParams.IMAGE_URL, photo.getPhotoUrl());
                                                            getContext().startActivity(intent);
                                                        }
                                                        return true;
                                                    }
                                                });
                                                popup.show(); 
                                            }else{
                                                final PopupMenu popup = new PopupMenu(getActivity(), v);
                                                MenuInflater inflater = popup.getMenuInflater();
                                                inflater.inflate(R.menu.coaching_dreams_popup_item, popup.getMenu());
                                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                    @Override
                                                    public boolean onMenuItemClick(MenuItem item) {
                                                        if(item.getItemId() == R.id.item_new){
                                                            // Stores the list position for handleCrop. That
                                                            // position, not the photo's own position field,
                                                            // picks the slot to replace.
                                                            rowIndex = position;
                                                            popup.dismiss();
                                                            askUserAPhotoAndMayUploadIt(); 
                                                        }
                                                        return true;
                                                    }
                                                });
                                                popup.show();
                                            }
                                        }
                                    });

                                } else {
                                    showDialogError(coachMyChallengesResponse.getError(), null);
                                }
                            }
                        }
                    });
        }else{
                // Cached path: this reuses the response and the adapter from an earlier load. It
                // rebinds the existing adapter, whose click listener was attached when it was
                // built.
                if (coachMyChallengesResponse.getVideos() != null && coachMyChallengesResponse.getVideos().size() > 0) {
                    Videos video = coachMyChallengesResponse.getVideos().get(0);
                    Picasso.with(getActivity()).load(video.getVideoThumb()).placeholder(R.drawable.video_icon).error(R.drawable.video_icon).into(imgVideoThumb);
                }
                mainContainnerView.setVisibility(View.VISIBLE);
                txtChallenge.setText(coachMyChallengesResponse.getText());
                gridView.setAdapter(adapter);
                videoContainnerView.setVisibility(mainContainnerView.getVisibility());
        }
    }   

    // Private methods
    private void getMyChallengesData(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final boolean silent, final Runnable completeCallback){
        // The callback replaces the cache only when a payload is present. A failed cast is
        // printed, and the finally block still runs completeCallback, so the spinner is always
        // hidden.
        final GetCoachingMyChallengesTask task= new GetCoachingMyChallengesTask(new TaskResult() {
            @Override
            public void onTaskResult(final AsyncTask<?, ?, ?> sender, final TaskResponse result) {
                try {
                    if(result.getTo() != null ){
                        coachMyChallengesResponse = (CoachMyChallengesResponse)result.getTo();
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                finally{
                    if (completeCallback != null)
                        completeCallback.run();
                }
            }
        });
        // The arguments are the credentials and context strings. The silent flag is not passed to
        // the task.
        task.execute(credentials.toString(), educationalContext.toString());
    }
    
    // Overriden methods
    @Override
    public void onBackPressed() { }
    
    @Override
    public void update(Observable observable, Object data) { }
    
    @Override
    protected void handleCrop() {
        // Captures the slot now because rowIndex can change before the upload returns. For
        // example, if slot 2 is uploading and the user picks slot 0, this callback still writes to
        // slot 2.
        final int slotIndex = rowIndex;
        Photos photo = null;
        try {
            // If rowIndex is -1 or past the end of the list, get throws. The catch below then
            // shows the error dialog, and photo is still null, so no slot is touched.
            photo = coachMyChallengesResponse.getPhotos().get(rowIndex);
            final String previousPhotoUrl = photo.getPhotoUrl();
            // The slot shows the local crop at once. previousPhotoUrl keeps the old value so the
            // callback can restore it when no payload comes back.
            photo.setPhotoUrl(getCropUri().toString());
            // Invalidating the crop URI makes Picasso load the new file instead of a cached bitmap
            // stored under the same URI.
            Picasso.with(getContext()).invalidate(getCropUri());
            adapter.notifyDataSetChanged();

            String filePath = FileUtils.getPath(getActivity(),getCropUri());
            // The cropped file is decoded and written back to the same path with
            // MediaUtils.saveBitmap before that path is uploaded.
            Bitmap bitmapSmall = BitmapFactory.decodeFile(filePath);
            MediaUtils.saveBitmap(bitmapSmall, filePath);

            final UploadChallengePhotoTask task = new UploadChallengePhotoTask(new TaskResult() {
                @Override
                public void onTaskResult(AsyncTask<?, ?, ?> sender, final TaskResponse result) {
                    try {
                        // The slot is the one chosen when the upload started.
                        final Photos photo = coachMyChallengesResponse.getPhotos().get(slotIndex);
                        // Invalidating the slot's original URL drops Picasso's cached bitmap for
                        // the picture being replaced.
                        Picasso.with(getContext()).invalidate(photo.getOriginalPhotoUrl());
                        if(result.getTo() != null) {
                            final Photos response = (Photos) result.getTo();
                            // Removing and then inserting at the same index keeps the list size
                            // and order. For example, in a list of four with slotIndex 2, the
                            // entry at index 2 is swapped and indices 0, 1 and 3 stay as they
                            // were.
                            coachMyChallengesResponse.getPhotos().remove(slotIndex);
                            coachMyChallengesResponse.getPhotos().add(slotIndex, response);
                            // rowIndex is reset only when the server returned a payload and no
                            // later crop has chosen another slot.
                            if (rowIndex == slotIndex) rowIndex = -1;
                            adapter.notifyDataSetChanged();
                        } else {
                            // With no payload, the slot goes back to its URL from before the crop.
                            photo.setPhotoUrl(previousPhotoUrl);
                            adapter.notifyDataSetChanged();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // The server gets the photo's own getPhotoPosition value, which is not necessarily its
            // index in the list.
            task.execute(credentials.toString(), educationalContext.toString(), filePath, photo.getPhotoPosition());
        }catch(Exception ex){
            ex.printStackTrace();
            // A failure before the upload starts clears the slot's URL instead of restoring the
            // previous one. The adapter null check covers a crop that arrives before any load.
            if (photo != null && adapter != null) {
                photo.setPhotoUrl(null);
                adapter.notifyDataSetChanged();
            }
            showDialogError("Não foi possível enviar a foto.", null);
        }
    }
    
    // Public interface
    public interface CoachingChallengesListener {
    }
}
