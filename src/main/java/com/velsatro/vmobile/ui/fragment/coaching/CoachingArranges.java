/*
 * Shows the user's coaching arrangements as a block of text followed by a list of videos, and
 * tapping a video plays it through openVimeoVideo. The data comes from GetCoachingMyArrangesTask
 * and is kept in the static response field. On each start, onStart either fetches when it has no
 * successful response or renders the cached one straight away. newInstance clears that cache, so
 * every newly created instance begins with a fresh fetch. Credentials and the educational context
 * are read from the host activity, which must be a Home.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.GetCoachingMyArrangesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachMyArrangesResponse;
import com.velsatro.vmobile.api.to.coaching.Videos;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.coaching.CoachingArrangesAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Observable;

public class CoachingArranges extends CoachingBase {
    /**
     * Static, so a loaded response outlives this fragment's views and is shared by every instance;
     * onStart reuses it instead of fetching again while it holds a successful response.
     */
    private static CoachMyArrangesResponse coachMyArrangesResponse;
    private ListView listView;
    private ExpandableTextView txtArrange;
    private CustomTextView txtTotalResults;
    private ScrollView scrollView;

    public CoachingArranges() {
    }

    // region FragmentFactory methods [constructor]

    public static CoachingArranges newInstance(Context context, CoachingArrangesListener listener) {
        Bundle params = new Bundle();
        // The instance is built through its no-arg constructor with an empty Bundle, and the
        // listener is set directly on the object rather than passed as an argument.
        CoachingArranges f = (CoachingArranges) Fragment.instantiate(context, CoachingArranges.class.getName(), params);
        f.listener = listener;
        // Clearing the shared static response makes the next onStart fetch new data instead of
        // reusing a response left by an earlier instance.
        coachMyArrangesResponse = null;
        return f;
    }

    private CoachingArrangesAdapter adapter;

    // endregion

    // region Lifecycle methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coaching_option_arrange, container, false);

        txtTotalResults = (CustomTextView)view.findViewById(R.id.txt_total_results);
        txtTotalResults.setVisibility(View.INVISIBLE);
        txtArrange = (ExpandableTextView) view.findViewById(R.id.my_arranges_text);
        mainContainnerView = (ViewGroup)view.findViewById(R.id.coaching_arranges_containner);
        // The container stays hidden until a successful response has been rendered.
        mainContainnerView.setVisibility(View.INVISIBLE);

        spinKitView = (AVLoadingIndicatorView) view.findViewById(R.id.spin_kit);
        spinKitView.hide();

        listView = (ListView)view.findViewById(R.id.coaching_arranges_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into the response's video list, so this
                // depends on the adapter having been built from that same list in the same order.
                Videos video = coachMyArrangesResponse.getVideos().get(position);
                openVimeoVideo(video.getUrl());
            }
        });

        scrollView = (ScrollView)view.findViewById(R.id.scrollView_parent);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both values are read again on every start, so any fetch uses the activity's current
        // context and credentials. If the host is not a Home, the cast throws.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home)getActivity()).getCredentials();

        // A fetch happens when nothing is cached or when the cached response failed, so a failed
        // response is retried on each start.
        if (coachMyArrangesResponse == null || !coachMyArrangesResponse.getSuccess()){
            spinKitView.show();
            getMyArrangesData(credentials, educationalContext, true, new Runnable() {
                @Override
                public void run() {
                    // This callback runs once the task has finished, even when nothing was stored,
                    // so the spinner is always hidden.
                    spinKitView.hide();
                    if (coachMyArrangesResponse != null){
                        if (coachMyArrangesResponse.getSuccess()) {

                            mainContainnerView.setVisibility(View.VISIBLE);

                            txtArrange.setText(coachMyArrangesResponse.getText());

                            // isAdded guards getActivity, because the task can finish after the
                            // fragment has been detached, when there is no activity to build the
                            // adapter with.
                            if(isAdded()) {
                                adapter = new CoachingArrangesAdapter(getActivity(), coachMyArrangesResponse.getVideos());
                                listView.setAdapter(adapter);
                            }

                            // The flag is true when there is at least one video, and in that case
                            // the total-results text is hidden. For example, 3 videos give
                            // INVISIBLE, while an empty or null list gives VISIBLE.
                            Boolean txtResultsInvisible = coachMyArrangesResponse != null && coachMyArrangesResponse.getVideos() != null && coachMyArrangesResponse.getVideos().size() > 0;
                            txtTotalResults.setVisibility(txtResultsInvisible ? View.INVISIBLE : View.VISIBLE);

                        } else if (isAdded()) {
                            // The error dialog is shown only while the fragment is attached,
                            // because showDialogError needs the host activity.
                            showDialogError(coachMyArrangesResponse.getError(), null);
                        }
                    }
                }
            });
        }else{
            mainContainnerView.setVisibility(View.VISIBLE);
            // Reaching this branch means the static response is non-null and successful, so it can
            // be read without checks.
            txtArrange.setText(coachMyArrangesResponse.getText());

            Boolean txtResultsInvisible = coachMyArrangesResponse.getVideos() != null && coachMyArrangesResponse.getVideos().size() > 0;
            txtTotalResults.setVisibility(txtResultsInvisible ? View.INVISIBLE : View.VISIBLE);

            // Reattaches the adapter kept from this instance's earlier load, or builds one when this
            // instance has none, because onCreateView creates a new ListView each time.
            if (adapter == null) {
                adapter = new CoachingArrangesAdapter(getActivity(), coachMyArrangesResponse.getVideos());
            }
            listView.setAdapter(adapter);
        }
    }

    // endregion

    // region Shared methods / logic

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * Runs the task in the background. Its result handler stores the response only when the task
     * produced a transfer object, prints and swallows any exception from the cast, and runs the
     * optional callback in finally, so the callback runs in every case.
     */
    private void getMyArrangesData(UserCredentials credentials, ContextResponse.EducationalContext context, boolean showSpinKit, final Runnable completeCallback){

        GetCoachingMyArrangesTask getCoachingMyArrangesTask = new GetCoachingMyArrangesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    if (taskResponse.getTo() != null) {
                        // Because this writes the static field, the result is also seen by later
                        // instances until newInstance clears it.
                        coachMyArrangesResponse = (CoachMyArrangesResponse) taskResponse.getTo();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (completeCallback != null)
                        completeCallback.run();
                }
            }
        });

        // The task receives the string forms of both objects, so the credentials and the context
        // must both be non-null here.
        getCoachingMyArrangesTask.execute(new String[] { credentials.toString(), context.toString() });
    }

    // endregion

    // region Connects interface

    public interface CoachingArrangesListener {

    }

    public CoachingArrangesListener listener;

    // endregion
}
