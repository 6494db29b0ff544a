/*
 * Shows the coaching start screen: an expandable text block, a thumbnail for the first
 * presentation video and a start button that hands control to the CoachingStartListener.
 * getPresentationData fetches the presentation on a background task and keeps it in a static
 * field. Later instances and later onStart calls then render it without a new request, until
 * newInstance clears it. onStart reads credentials and context from the Home activity and shows
 * the spinner while loading. The main and video containers appear only after a successful
 * response; a failed response shows an error dialog and empties the cache so the next start tries
 * again.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.GetCoachingPresentationTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachPresentationResponse;
import com.velsatro.vmobile.api.to.coaching.Videos;
import com.velsatro.vmobile.ui.Home;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Observable;

public class CoachingStart extends CoachingBase {

    public interface CoachingStartListener {
        void onStart();
    }

    public CoachingStartListener listener;
    private ExpandableTextView txtLogo;
    private Button buttonStart;
    /**
     * Static, so every instance of this fragment shares the cached presentation; null means
     * nothing is cached and onStart must fetch it.
     */
    private static CoachPresentationResponse coachPresentationResponse = null;

    /**
     * Builds the fragment with an empty arguments bundle; the listener is kept only in the
     * instance field. Clearing the static cache here makes each newly created screen fetch fresh
     * presentation data on its first onStart.
     */
    public static CoachingStart newInstance(Context context, CoachingStartListener listener) {
        Bundle args = new Bundle();
        CoachingStart frag = (CoachingStart)Fragment.instantiate(context, CoachingStart.class.getName(), args);
        frag.listener = listener;
        coachPresentationResponse = null;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.coaching_option_start, container, false);
        txtLogo = (ExpandableTextView)v.findViewById(R.id.go_logo_text);
        imgVideoThumb = (ImageView)v.findViewById(R.id.coaching_video_thumb);
        imgPlayIcon = (ImageView)v.findViewById(R.id.coaching_button_play);
        imgPlayIcon.setColorFilter(getActivity().getResources().getColor(R.color.score_background_color));
        mainContainnerView  = (ViewGroup)v.findViewById(R.id.start_main_containner);
        // The content stays invisible, with its space kept, until onStart has data to show; the
        // spinner starts hidden and is shown only while a fetch runs.
        mainContainnerView.setVisibility(View.INVISIBLE);
        spinKitView = (AVLoadingIndicatorView)v.findViewById(R.id.spin_kit);
        spinKitView.hide();

        videoContainnerView = (ViewGroup)v.findViewById(R.id.coaching_video_containner);
        imgPlayIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plays only the first video, and only when the cached response has a
                        // non-empty list; before the data arrives a tap does nothing.
                        if(coachPresentationResponse != null && coachPresentationResponse.getVideos() != null && coachPresentationResponse.getVideos().size() > 0) {
                            Videos video = coachPresentationResponse.getVideos().get(0);
                            if (video != null && video.getUrl() != null)
                                openVimeoVideo(video.getUrl());
                        }

                    }
                }
        );

        textVideoPlay = (TextView) v.findViewById(R.id.coaching_video_title);
        textVideoPlay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the title reuses the play icon's handler, so both go through the
                        // same checks on the cached response.
                        imgPlayIcon.performClick();
                    }
                }
        );

        // Keeps the video container in step with the main container, which is INVISIBLE at this
        // point; the same copy is made again once data is shown.
        videoContainnerView.setVisibility(mainContainnerView.getVisibility());

        buttonStart = (Button)v.findViewById(R.id.coaching_start_button);
        buttonStart.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start button does nothing if no listener was given to newInstance.
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                }
        );

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requires the hosting activity to be Home; the values are read again on every start and
        // stored in fields inherited from CoachingBase.
        this.educationalContext = ((Home)getActivity()).getCurrentContext();
        this.credentials = ((Home)getActivity()).getCredentials();

        // Only an empty cache triggers a request; otherwise the else branch renders the cached
        // response at once, with no spinner.
        if(coachPresentationResponse == null) {

            spinKitView.show();

            getPresentationData(this.credentials, this.educationalContext, true, new Runnable() {

                @Override
                public void run() {

                    // The spinner is hidden before the detach check, so it is hidden even when the
                    // fragment has lost its activity; in that case nothing else is touched.
                    spinKitView.hide();
                    if (getActivity() == null) return;

                    // Null here means the task gave no transfer object or the cast failed; the
                    // screen then stays invisible and shows no message.
                    if(coachPresentationResponse != null) {

                        if(coachPresentationResponse.getSuccess()) {

                            if (coachPresentationResponse.getVideos() != null && coachPresentationResponse.getVideos().size() > 0) {

                                Videos video = coachPresentationResponse.getVideos().get(0);

                                // Picasso shows the video icon while the thumbnail loads and again
                                // if loading fails.
                                Picasso.with(getActivity()).load(video.getVideoThumb())
                                        .placeholder(R.drawable.video_icon)
                                        .error(R.drawable.video_icon)
                                        .into(imgVideoThumb);
                            }

                            mainContainnerView.setVisibility(View.VISIBLE);
                            txtLogo.setText(coachPresentationResponse.getText());
                            videoContainnerView.setVisibility(mainContainnerView.getVisibility());

                        }
                        else {
                            showDialogError(coachPresentationResponse.getError(), null);
                            // Clearing the cache after the error dialog lets the next onStart send
                            // the request again instead of rendering a failed response.
                            coachPresentationResponse = null;
                        }
                    }
                }
            });

        }
        else {

            // Same rendering as the success path, run synchronously from the cached response.
            if (coachPresentationResponse.getVideos() != null && coachPresentationResponse.getVideos().size() > 0) {

                Videos video = coachPresentationResponse.getVideos().get(0);

                Picasso.with(getActivity()).load(video.getVideoThumb())
                        .placeholder(R.drawable.video_icon)
                        .error(R.drawable.video_icon)
                        .into(imgVideoThumb);
            }

            mainContainnerView.setVisibility(View.VISIBLE);
            txtLogo.setText(coachPresentationResponse.getText());
            videoContainnerView.setVisibility(mainContainnerView.getVisibility());
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }


    /**
     * Runs GetCoachingPresentationTask with the string forms of credentials and context and stores
     * the result in the static cache. The callback runs from finally, so it fires after a stored
     * result, after a null transfer object and after a failed cast alike.
     */
    private void getPresentationData(final UserCredentials credentials,
                                     final ContextResponse.EducationalContext context,
                                     boolean lockScreen, final Runnable completeCallback) {

        GetCoachingPresentationTask task = new GetCoachingPresentationTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {

                try {

                    // A null transfer object leaves the cache as it was, which is null whenever
                    // onStart asks for a fetch.
                    if (response.getTo() != null) {

                        coachPresentationResponse = (CoachPresentationResponse)response.getTo();
                    }
                }
                catch (Exception ex){

                    // The return does not skip the finally block, so completeCallback still runs
                    // and hides the spinner.
                    ex.printStackTrace();
                    return;
                }
                finally {

                    if(completeCallback != null) {
                        completeCallback.run();
                    }
                }
            }
        });
        task.execute(credentials.toString(), context.toString());
    }
}
