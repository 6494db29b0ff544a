/*
 * Shows the coaching allies screen: an expandable text, the thumbnail of the first video and a
 * list of allies, all from one GetCoachingMyAlliesTask response kept in the static cache.
 * getMyAlliesData stores each non-null response in that cache, then always runs a callback that
 * draws the screen or shows an error dialog. onStart either fetches or redraws from the cache.
 * Tapping an ally or the add button opens CoachingAllyActivity, and a save result from it fetches
 * and redraws again. The main container, video container and add button stay invisible until a
 * successful response is drawn.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.GetCoachingMyAlliesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.AlliesItems;
import com.velsatro.vmobile.api.to.coaching.CoachMyAlliesResponse;
import com.velsatro.vmobile.api.to.coaching.Videos;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.coaching.CoachingAlliesAdapter;
import com.velsatro.vmobile.ui.coaching.CoachingAllyActivity;
import com.velsatro.vmobile.ui.widget.CustomListView;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Observable;

public class CoachingAllies extends CoachingBase {

    public interface CoachingAlliesListener {
    }
    private CoachingAlliesAdapter adapter;
    public CoachingAlliesListener listener;
    private ScrollView scrollView;
    private CustomListView listView;
    private ExpandableTextView txtAlly;
    private Button buttonAdd;
    boolean isTextViewClicked = false;
    private CustomTextView txtTotalResults;

    /**
     * Static cache shared by all instances. When it holds a successful response, onStart redraws
     * from it without a new request, until newInstance clears it.
     */
    private static CoachMyAlliesResponse coachMyAlliesResponse = null;

    /**
     * The listener is set on the instance directly; the arguments Bundle is empty.
     */
    public static CoachingAllies newInstance(Context context, CoachingAlliesListener listener) {
        Bundle params = new Bundle();
        CoachingAllies coachingAllies = (CoachingAllies) Fragment.instantiate(context, CoachingAllies.class.getName(), params);
        coachingAllies.listener = listener;
        coachMyAlliesResponse = null;
        return coachingAllies;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coaching_option_allies, container, false);

        txtTotalResults = (CustomTextView) view.findViewById(R.id.txt_total_results);
        // Hidden until a response is drawn; it is then shown only when the allies list is null or
        // empty.
        txtTotalResults.setVisibility(View.INVISIBLE);

        txtAlly = (ExpandableTextView) view.findViewById(R.id.my_allies_text);
        imgVideoThumb = (ImageView) view.findViewById(R.id.coaching_video_thumb);
        imgPlayIcon = (ImageView) view.findViewById(R.id.coaching_button_play);
        imgPlayIcon.setColorFilter(getActivity().getResources().getColor(R.color.score_background_color));
        mainContainnerView = (ViewGroup) view.findViewById(R.id.coaching_allies_containner);
        // The main container starts invisible; the video container and add button copy its
        // visibility, so all three appear together once data is drawn.
        mainContainnerView.setVisibility(View.INVISIBLE);
        spinKitView = (AVLoadingIndicatorView) view.findViewById(R.id.spin_kit);
        spinKitView.hide();

        videoContainnerView = (ViewGroup) view.findViewById(R.id.coaching_video_containner);

        imgPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays only the first video, and only when the cached response has one with a
                // URL; otherwise the tap does nothing.
                if (coachMyAlliesResponse != null && coachMyAlliesResponse.getVideos() != null && coachMyAlliesResponse.getVideos().size() > 0)  {
                    Videos video = coachMyAlliesResponse.getVideos().get(0);
                    if (video != null && video.getUrl() != null) {
                        openVimeoVideo(video.getUrl());
                    }
                }
            }
        });

        textVideoPlay = (TextView) view.findViewById(R.id.coaching_video_title);
        textVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title acts as tapping the play icon, with the same checks.
                imgPlayIcon.performClick();
            }
        });

        videoContainnerView.setVisibility(mainContainnerView.getVisibility());
        textVideoPlay = (TextView) view.findViewById(R.id.coaching_video_title);
        textVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPlayIcon.performClick();
            }
        });


        listView = (CustomListView) view.findViewById(R.id.coaching_allies_list);
        listView.setExpanded(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the cached allies list directly, so it matches the rows
                // only while the adapter shows that list in the same order; the adapter is built
                // from it each time the screen is drawn.
                AlliesItems ally = coachMyAlliesResponse.getAlliesItems().get(i);
                Intent intent = new Intent(getActivity(), CoachingAllyActivity.class);
                // The activity gets credentials, context and the ally as strings under these keys;
                // request code 0 is not checked on return.
                intent.putExtra("user_credential", credentials.toString());
                intent.putExtra("edicational_context", educationalContext.toString());
                intent.putExtra("coaching_ally", ally.toString());
                startActivityForResult(intent, 0);
            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.scrollView_parent);

        buttonAdd = (Button) view.findViewById(R.id.ally_button_add);
        // Copies the video container's visibility, which is INVISIBLE at this point.
        buttonAdd.setVisibility(videoContainnerView.getVisibility());
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as an ally tap but without coaching_ally, so the activity opens with
                // no ally given.
                Intent intent = new Intent(getActivity(), CoachingAllyActivity.class);
                intent.putExtra("user_credential", credentials.toString());
                intent.putExtra("edicational_context", educationalContext.toString());
                startActivityForResult(intent, 0);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // The switch is on the result code, not the request code. Only a saved ally reloads the
        // allies; any other result leaves the screen as it is.
        switch (resultCode) {
            case CoachingAllyActivity.INTENT_RESULT_ALLY_SAVE: {
                // Fetches again without the spinner. On success the cache holds the new list and
                // the screen is redrawn as in onStart, except that the add button's visibility is
                // left as it was.
                getMyAlliesData(credentials, educationalContext, true, new Runnable() {
                    @Override
                    public void run() {
                        if (coachMyAlliesResponse != null) {
                            if (coachMyAlliesResponse.getSuccess()) {
                                // isAdded guards the calls that need the activity, since the
                                // result can arrive after the fragment is detached; the plain view
                                // updates run either way.
                                if (isAdded() && coachMyAlliesResponse.getVideos() != null && coachMyAlliesResponse.getVideos().size() > 0) {
                                    Videos video = coachMyAlliesResponse.getVideos().get(0);
                                    Picasso.with(getActivity()).load(video.getVideoThumb()).placeholder(R.drawable.video_icon).error(R.drawable.video_icon).into(imgVideoThumb);
                                }
                                mainContainnerView.setVisibility(View.VISIBLE);
                                txtAlly.setText(coachMyAlliesResponse.getText());
                                videoContainnerView.setVisibility(mainContainnerView.getVisibility());
                                if (isAdded()) {
                                    adapter = new CoachingAlliesAdapter(getActivity(), coachMyAlliesResponse.getAlliesItems());
                                    listView.setAdapter(adapter);
                                }

                                // True when there is at least one ally, which hides the
                                // total-results text. Example: 3 allies gives INVISIBLE; a null or
                                // empty list gives VISIBLE.
                                Boolean txtResultsInvisible = coachMyAlliesResponse.getAlliesItems() != null && coachMyAlliesResponse.getAlliesItems().size() > 0;
                                txtTotalResults.setVisibility(txtResultsInvisible ? View.INVISIBLE : View.VISIBLE);
                            } else if (isAdded()) {
                                // A failed response shows its error in a dialog. It stays cached,
                                // so the next onStart fetches again.
                                showDialogError(coachMyAlliesResponse.getError(), null);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so each fetch uses the Home activity's current credentials and
        // context; the activity must be a Home.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();

        // With no cached successful response, shows the spinner and fetches. Otherwise it redraws
        // from the cache without a request.
        if (coachMyAlliesResponse == null || !coachMyAlliesResponse.getSuccess()) {
            spinKitView.show();
            getMyAlliesData(credentials, educationalContext, true, new Runnable() {
                @Override
                public void run() {
                    // The callback runs after every result, so the spinner is always hidden, even
                    // when nothing can be drawn.
                    spinKitView.hide();
                    // A null transfer object leaves the cache as it was. If the cache was empty,
                    // the screen stays invisible with no message.
                    if (coachMyAlliesResponse != null) {
                        if (coachMyAlliesResponse.getSuccess()) {
                            if (isAdded() && coachMyAlliesResponse.getVideos() != null && coachMyAlliesResponse.getVideos().size() > 0) {
                                Videos video = coachMyAlliesResponse.getVideos().get(0);
                                Picasso.with(getActivity()).load(video.getVideoThumb()).placeholder(R.drawable.video_icon).error(R.drawable.video_icon).into(imgVideoThumb);
                            }
                            mainContainnerView.setVisibility(View.VISIBLE);
                            txtAlly.setText(coachMyAlliesResponse.getText());
                            videoContainnerView.setVisibility(mainContainnerView.getVisibility());
                            // The add button is shown only here and in the cached path, after a
                            // successful response.
                            buttonAdd.setVisibility(mainContainnerView.getVisibility());
                            if (isAdded()) {
                                adapter = new CoachingAlliesAdapter(getActivity(), coachMyAlliesResponse.getAlliesItems());
                                listView.setAdapter(adapter);
                            }
                            Boolean txtResultsInvisible = coachMyAlliesResponse.getAlliesItems() != null && coachMyAlliesResponse.getAlliesItems().size() > 0;
                            txtTotalResults.setVisibility(txtResultsInvisible ? View.INVISIBLE : View.VISIBLE);
                        } else if (isAdded()) {
                            showDialogError(coachMyAlliesResponse.getError(), null);
                        }
                    }
                }
            });
        } else {
            // The cached path builds a new adapter from the cached response.
            if (coachMyAlliesResponse.getVideos() != null && coachMyAlliesResponse.getVideos().size() > 0) {
                Videos video = coachMyAlliesResponse.getVideos().get(0);
                // Same drawing as the fetch path, from the cached response; Picasso shows the
                // video icon while loading and on a load error.
                Picasso.with(getActivity()).load(video.getVideoThumb()).placeholder(R.drawable.video_icon).error(R.drawable.video_icon).into(imgVideoThumb);
            }
            mainContainnerView.setVisibility(View.VISIBLE);
            txtAlly.setText(coachMyAlliesResponse.getText());
            Boolean txtResultsInvisible = coachMyAlliesResponse.getAlliesItems() != null && coachMyAlliesResponse.getAlliesItems().size() > 0;
            txtTotalResults.setVisibility(txtResultsInvisible ? View.INVISIBLE : View.VISIBLE);
            if (isAdded()) {
                adapter = new CoachingAlliesAdapter(getActivity(), coachMyAlliesResponse.getAlliesItems());
                listView.setAdapter(adapter);
            }
            videoContainnerView.setVisibility(mainContainnerView.getVisibility());
            buttonAdd.setVisibility(mainContainnerView.getVisibility());
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * Runs the task with credentials and context as strings. A null transfer object keeps the
     * previous cache, and a failed cast is printed. The callback sits in finally, so it runs after
     * every result, even when the cast throws.
     */
    private void getMyAlliesData(UserCredentials credentials, ContextResponse.EducationalContext context, boolean isCall, final Runnable completeCallback) {
        new GetCoachingMyAlliesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        coachMyAlliesResponse = (CoachMyAlliesResponse) taskResponse.getTo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                }
            }
        }).execute(credentials.toString(), context.toString());
    }
}
